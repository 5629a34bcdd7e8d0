/*
 * Builds a Jasper report of revenue per source and rubric for the current órgão and exercício,
 * over either a date range (monthly mode) or a quarter picked by mes1, and then shows it or prints
 * it. The constructor stores the period, turns the dates into SQL literals in monthly mode and
 * opens a progress dialog. exibirRelatorio then reads the órgão header, fills the report
 * parameters, calls getReport for the rows and fills "/rpt/imposto_saude.jasper". getReport runs
 * one union query of rubrics and, for each row, runs three sum queries through getPrevisao and
 * getArrecadadaRubrica. substr and mes emit SQL in the dialect named by acesso.getSgbd(), and the
 * progress dialog is shared state that exibirRelatorio must dispose.
 */
package relatorio.saude;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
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

public class RptImpostoSaude {

    /**
     * Source of every query and connection, and of the database name that picks between the two
     * SQL dialects.
     */
    private Acesso acesso;
    /**
     * Created and shown by the constructor, advanced once per row in getReport, and disposed by
     * exibirRelatorio, including when getReport fails.
     */
    private DlgProgresso progress;
    /**
     * In quarter mode only the values 1, 4, 7 and 10 are recognised; any other value leaves the
     * period label unset and adds no month filter to the sum queries.
     */
    private int mes1;
    /**
     * Read only in monthly mode, as the last month counted by getPrevisao.
     */
    private int mes2;
    /**
     * True opens the viewer window; false prints straight away without a print dialog.
     */
    private Boolean ver_tela = true;
    /**
     * SQL date literals, set only in monthly mode and read only in that mode by
     * getArrecadadaRubrica.
     */
    private String data2_sql, data1_sql;
    /**
     * The dates as the caller gave them, used only for the "PERIODO: data1 A data2" header text.
     */
    private String data2, data1;
    /**
     * Chooses between the date-range filters and the quarter filters in every sum query and in the
     * header label.
     */
    private boolean mensal;

    /**
     * The progress dialog is shown before this constructor returns, so exibirRelatorio should
     * follow or the dialog stays open.
     */
    public RptImpostoSaude(java.awt.Dialog dlg, Acesso a, Boolean visualizar, int mes1, int mes2, String data1, String data2, boolean mensal) {
        acesso = a;
        ver_tela = visualizar;
        this.mensal = mensal;
        this.mes1 = mes1;
        this.mes2 = mes2;
        // Quarter mode filters on month numbers, so the dates are parsed and turned into SQL
        // literals only here, in the format of the current database.
        if (mensal) {
            data1_sql = Util.parseSqlDate(Util.extrairDate(data1, a.getSgbd()), a.getSgbd());
            data2_sql = Util.parseSqlDate(Util.extrairDate(data2, a.getSgbd()), a.getSgbd());
        }
        this.data1 = data1;
        this.data2 = data2;
        // update(getGraphics()) paints the dialog right away, before the same thread blocks on the
        // report queries.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report from the header query through filling to the viewer or printer, and
     * disposes the progress dialog on every path that ends here.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String nome_orgao = null;
        // Only the first row of this header query is read.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If no row matches, the read that follows throws; it is caught and logged, and the
            // name, city and state stay null, so the report is still filled with empty header
            // values.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // The image is built from the stored bytes, and the logo parameter is set only when bytes
        // were found.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text is the user name, " - ", and today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();

        // Monthly mode shows the raw date range; quarter mode maps mes1 to a label, e.g. mes1 = 7
        // gives "3º TRIMESTRE - " followed by the exercício.
        if (mensal) {
            parametros.put("exercicio", "PERIODO: " + data1 + " A " + data2);
            parametros.put("periodo", "PERIODO");
        } else {
            parametros.put("periodo", "TRIMESTRE");
            if (mes1 == 1) {
                parametros.put("exercicio", "1º TRIMESTRE - " + Global.exercicio);
            } else if (mes1 == 4) {
                parametros.put("exercicio", "2º TRIMESTRE - " + Global.exercicio);
            } else if (mes1 == 7) {
                parametros.put("exercicio", "3º TRIMESTRE - " + Global.exercicio);
            } else if (mes1 == 10) {
                parametros.put("exercicio", "4º TRIMESTRE - " + Global.exercicio);
            }
        }
        // The same órgão name fills both the municipio and orgao parameters.
        parametros.put("municipio", nome_orgao);
        parametros.put("estado", estado);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        // Database failures reach here as RuntimeException; the dialog is disposed before
        // rethrowing, so a failed query does not leave it open.
        List mainLst;
        try {
            mainLst = this.getReport(parametros);
        } catch (RuntimeException e) {
            progress.dispose();
            throw e;
        }

        // Each map in the list becomes one detail row of the report.
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(mainLst);
        JasperPrint impressao = null;

        // The template is read from the classpath, and try-with-resources closes the stream; a
        // missing resource makes fillReport fail, which the catch below reports.
        try (InputStream input = this.getClass().getResourceAsStream("/rpt/imposto_saude.jasper")) {
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            // The viewer is built with exitOnClose false, so closing it does not end the
            // application.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden before printing because printReport runs on this
                // thread until it is done.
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
     * Returns one map per rubric with the keys titulo, fundeb, aplicacao, recurso, receita, valor1
     * to valor3 and total1 to total3; each row costs three further queries.
     */
    public List getReport(Map param) {
        int i = 0;
        Map tab = null;
        List<Map> lst = new ArrayList<>(50);
        // The bar is advanced once per row against a fixed maximum of 100.
        progress.setMaxProgress(100);
        String sql = "";
        // Both SQL texts have the same logic: four selects joined by UNION, tagged 1, 1, 2 and 3
        // in TIPO_FUNDEB. From the ficha's receita d they climb parents s, a, r and f, keep rows
        // by prefixes of s and drop some prefixes of a. Sorting by columns 5, 1 and 3 orders rows
        // by tag, then source id, then rubric id.
        if (acesso.getSgbd().equals("sqlserver")) {
            sql = "(select distinct f.id_receita as id_fonte, f.nome as fonte, a.id_receita as id_rubrica, a.nome as rubrica, '1' as tipo_fundeb\n" +
                " from contabil_ficha_receita fh\n" +
                " inner join contabil_receita d on d.id_regreceita = fh.id_regreceita\n" +
                " inner join contabil_receita s on s.id_regreceita = d.id_parente\n" +
                " inner join contabil_receita a on a.id_regreceita = s.id_parente\n" +
                " inner join contabil_receita r on r.id_regreceita = a.id_parente\n" +
                " inner join contabil_receita f on f.id_regreceita = r.id_parente\n" +
                " where fh.id_exercicio =" + Global.exercicio +
                " and fh.id_orgao = " + Util.quotarStr(Global.Orgao.id) +
                "and (substring(cast(s.id_receita as varchar), 1, 4) in ('1112', '1113')\n" +
                "or substring(cast(s.id_receita as varchar), 1, 6) in ('193111', '193112', '193113', '191140', '191138'))\n" +
                "and substring(cast(a.id_receita as varchar), 1, 2) not in ('95', '97', '92')\n" +
                ") UNION (\n" +
                "select distinct f.id_receita as id_fonte, f.nome as fonte, a.id_receita as id_rubrica, a.nome as rubrica, '1' as tipo_fundeb\n" +
                " from contabil_ficha_receita fh\n" +
                " inner join contabil_receita d on d.id_regreceita = fh.id_regreceita\n" +
                " inner join contabil_receita s on s.id_regreceita = d.id_parente\n" +
                " inner join contabil_receita a on a.id_regreceita = s.id_parente\n" +
                " inner join contabil_receita r on r.id_regreceita = a.id_parente\n" +
                " inner join contabil_receita f on f.id_regreceita = r.id_parente\n" +
                " where fh.id_exercicio = " + Global.exercicio + " and fh.id_orgao = " + Util.quotarStr(Global.Orgao.id) +
                " and substring(cast(s.id_receita as varchar), 1, 4) in ('1913', '1911')\n" +
                "and substring(cast(s.id_receita as varchar), 5, 2) not in ('35', '98', '99')\n" +
                "and substring(cast(a.id_receita as varchar), 1, 2) not in ('95', '97', '92')\n" +
                ") UNION (\n" +
                "select distinct f.id_receita as id_fonte, f.nome as fonte, a.id_receita as id_rubrica, a.nome as rubrica, '2' as tipo_fundeb\n" +
                " from contabil_ficha_receita fh\n" +
                " inner join contabil_receita d on d.id_regreceita = fh.id_regreceita\n" +
                " inner join contabil_receita s on s.id_regreceita = d.id_parente\n" +
                " inner join contabil_receita a on a.id_regreceita = s.id_parente\n" +
                " inner join contabil_receita r on r.id_regreceita = a.id_parente\n" +
                " inner join contabil_receita f on f.id_regreceita = r.id_parente\n" +
                " where fh.id_exercicio = " + Global.exercicio + " and fh.id_orgao = " + Util.quotarStr(Global.Orgao.id) +
                "and substring(cast(s.id_receita as varchar), 1, 4) = '1721' " +
                "and substring(cast(s.id_receita as varchar), 5, 2) in ('01') " +
                "and substring(cast(a.id_receita as varchar), 1, 2) not in ('95', '97', '92')\n" +
                ") UNION (\n" +
                "select distinct f.id_receita as id_fonte, f.nome as fonte, a.id_receita as id_rubrica," +
                "a.nome as rubrica, '3' as tipo_fundeb\n" +
                " from contabil_ficha_receita fh\n" +
                " inner join contabil_receita d on d.id_regreceita = fh.id_regreceita\n" +
                " inner join contabil_receita s on s.id_regreceita = d.id_parente\n" +
                " inner join contabil_receita a on a.id_regreceita = s.id_parente\n" +
                " inner join contabil_receita r on r.id_regreceita = a.id_parente\n" +
                " inner join contabil_receita f on f.id_regreceita = r.id_parente\n" +
                " where fh.id_exercicio = " + Global.exercicio + " and fh.id_orgao = " + Util.quotarStr(Global.Orgao.id) +
                "and substring(cast(s.id_receita as varchar), 1, 6) = '172201' " +
                "and substring(cast(s.id_receita as varchar), 7, 2) not in ('13', '99') " +
                "and substring(cast(a.id_receita as varchar), 1, 2) not in ('95', '97', '92')\n" +
                " )\n" +
                " order by 5, 1, 3";
        } else {
            // The non-SQL Server form uses "substring(x from i for n)". For example, with
            // s.ID_RECEITA starting "17220101", "from 1 for 6" gives "172201" and "from 7 for 2"
            // gives "01", which passes the not in ('13', '99') test of the last select.
            sql = "select distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, a.ID_RECEITA as ID_RUBRICA, a.NOME as RUBRICA, '1' as TIPO_FUNDEB\n"
                    + "from CONTABIL_FICHA_RECEITA fh\n"
                    + "inner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA\n"
                    + "inner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE\n"
                    + "inner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE\n"
                    + "where fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\n and (substring(s.ID_RECEITA from 1 for 4) in ('1112', '1113')"
                    + "\n or substring(s.ID_RECEITA from 1 for 6) in ('193111', '193112', '193113', '191140', '191138'))"
                    + "\nand substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') "
                    + "\nunion"
                    + "\nselect distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, a.ID_RECEITA as ID_RUBRICA, a.NOME as RUBRICA, '1' as TIPO_FUNDEB"
                    + "\nfrom CONTABIL_FICHA_RECEITA fh"
                    + "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA"
                    + "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE"
                    + "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\n and substring(s.ID_RECEITA from 1 for 4) in ('1913', '1911')"
                    + "\n and substring(s.ID_RECEITA from 5 for 2) not in ('35', '98', '99') "
                    + "\nand substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') "
                    + "\nunion"
                    + "\nselect distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, a.ID_RECEITA as ID_RUBRICA, a.NOME as RUBRICA, '2' as TIPO_FUNDEB"
                    + "\nfrom CONTABIL_FICHA_RECEITA fh"
                    + "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA"
                    + "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE"
                    + "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\n and substring(s.ID_RECEITA from 1 for 4) = '1721'"
                    + "\n and substring(s.ID_RECEITA from 5 for 2) in ('01') "
                    + "\nand substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') "
                    + "\nunion"
                    + "\nselect distinct f.ID_RECEITA as ID_FONTE, f.NOME as FONTE, a.ID_RECEITA as ID_RUBRICA, a.NOME as RUBRICA, '3' as TIPO_FUNDEB"
                    + "\nfrom CONTABIL_FICHA_RECEITA fh"
                    + "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA"
                    + "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE"
                    + "\ninner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE"
                    + "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\n and substring(s.ID_RECEITA from 1 for 6) = '172201'"
                    + "\n and substring(s.ID_RECEITA from 7 for 2) not in ('13', '99') "
                    + "\nand substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') "
                    + "\norder by 5, 1, 3";
        }

        // A separate transaction connection runs the main query; it is closed in finally whether
        // or not the loop completes.
        EddyConnection c = null;
        try {
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql, false);
            // These totals run over all rows of all tags, and each row stores the totals so far.
            // For example, valor3 values of 100 and then 50 give total3 = 100 on the first row and
            // 150 on the second, so the last row holds the grand totals.
            double total1 = 0,
                    total2 = 0,
                    total3 = 0;
            while (rs.next()) {
                // A fresh map for each row, because every row is kept in the list.
                tab = new HashMap(10);

                // The three branches differ only in the aplicacao text; titulo, fundeb, recurso,
                // receita and the three values are built the same way.
                if (rs.getString("TIPO_FUNDEB").equals("1")) {
                    tab.put("titulo", "A) RECEITAS TOTAIS DE IMPOSTOS E TRANSFERÊNCIAS");
                    tab.put("fundeb", "ARRECADAÇÃO ATÉ O TRIMESTRE");
                    tab.put("aplicacao", "PRÓPRIOS");
                    tab.put("recurso", rs.getString("FONTE"));
                    // The label is the first 8 characters of the rubric id followed by its name,
                    // so rubric ids must be at least 8 characters long.
                    tab.put("receita", rs.getString("ID_RUBRICA").substring(0, 8) + " " + rs.getString("RUBRICA"));

                    // Only the 6-character prefix of the rubric id is passed on; valor1 counts
                    // only the initial forecast (ESPECIE 'I'), valor2 counts every forecast kind,
                    // and valor3 is the amount actually collected.
                    double valor1 = this.getPrevisao(rs.getString("ID_RUBRICA").substring(0, 6), true);
                    total1 += valor1;
                    tab.put("valor1", valor1);
                    double valor2 = this.getPrevisao(rs.getString("ID_RUBRICA").substring(0, 6), false);
                    total2 += valor2;
                    tab.put("valor2", valor2);
                    double valor3 = this.getArrecadadaRubrica(rs.getString("ID_RUBRICA").substring(0, 6));
                    total3 += valor3;
                    tab.put("valor3", valor3);
                } else if (rs.getString("TIPO_FUNDEB").equals("2")) {
                    tab.put("titulo", "A) RECEITAS TOTAIS DE IMPOSTOS E TRANSFERÊNCIAS");
                    tab.put("fundeb", "ARRECADAÇÃO ATÉ O TRIMESTRE");
                    tab.put("aplicacao", "TRANSFERÊNCIAS FEDERAIS");
                    tab.put("recurso", rs.getString("FONTE"));
                    tab.put("receita", rs.getString("ID_RUBRICA").substring(0, 8) + " " + rs.getString("RUBRICA"));

                    double valor1 = this.getPrevisao(rs.getString("ID_RUBRICA").substring(0, 6), true);
                    total1 += valor1;
                    tab.put("valor1", valor1);
                    double valor2 = this.getPrevisao(rs.getString("ID_RUBRICA").substring(0, 6), false);
                    total2 += valor2;
                    tab.put("valor2", valor2);
                    double valor3 = this.getArrecadadaRubrica(rs.getString("ID_RUBRICA").substring(0, 6));
                    total3 += valor3;
                    tab.put("valor3", valor3);
                } else if (rs.getString("TIPO_FUNDEB").equals("3")) {
                    tab.put("titulo", "A) RECEITAS TOTAIS DE IMPOSTOS E TRANSFERÊNCIAS");
                    tab.put("fundeb", "ARRECADAÇÃO ATÉ O TRIMESTRE");
                    tab.put("aplicacao", "TRANSFERÊNCIAS ESTADUAIS");
                    tab.put("recurso", rs.getString("FONTE"));
                    tab.put("receita", rs.getString("ID_RUBRICA").substring(0, 8) + " " + rs.getString("RUBRICA"));

                    double valor1 = this.getPrevisao(rs.getString("ID_RUBRICA").substring(0, 6), true);
                    total1 += valor1;
                    tab.put("valor1", valor1);
                    double valor2 = this.getPrevisao(rs.getString("ID_RUBRICA").substring(0, 6), false);
                    total2 += valor2;
                    tab.put("valor2", valor2);
                    double valor3 = this.getArrecadadaRubrica(rs.getString("ID_RUBRICA").substring(0, 6));
                    total3 += valor3;
                    tab.put("valor3", valor3);
                }

                tab.put("total1", total1);
                tab.put("total2", total2);
                tab.put("total3", total3);

                // The counter i goes up by one per row.
                progress.setProgress(i++);
                lst.add(tab);
            }
            // Closes the statement that produced this result set before the connection itself is
            // closed in finally.
            rs.getStatement().close();
        } catch (SQLException ex) {
            // Wrapped unchecked so that exibirRelatorio can dispose the dialog and rethrow.
            throw new RuntimeException(ex);
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Sums VALOR of lançamentos of type REO or ROA for the órgão and exercício whose receita d
     * starts with the given 6 characters, limited to the chosen period.
     */
    private double getArrecadadaRubrica(String id_receita) {
        String condicao = "";
        // Monthly mode filters by the full date range. In quarter mode, the first quarter covers
        // months 1 to 3 and later quarters count from January, e.g. mes1 = 7 keeps months up to 9,
        // so January to September.
        if (mensal) {
            condicao = "\nAND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            if (mes1 == 1) {
                condicao = " AND " + mes("l.DATA") + " BETWEEN 1 AND 3";
            } else if (mes1 == 4) {
                condicao = " AND " + mes("l.DATA") + " <= 6";
            } else if (mes1 == 7) {
                condicao = " AND " + mes("l.DATA") + " <= 9";
            } else if (mes1 == 10) {
                condicao = " AND " + mes("l.DATA") + " <= 12";
            }
        }

        // Rubrics whose receita starts with 172201 exclude s segments 13 and 99 at positions 7 and
        // 8. Those starting with 1721 accept only segments 01 or 36 at positions 5 and 6.
        if (id_receita.substring(0, 6).equals("172201")) {
            condicao = condicao + "\n and " + substr("s.ID_RECEITA", 7, 2) + " not in ('13', '99') ";
        } else if (id_receita.substring(0, 4).equals("1721")) {
            condicao = condicao + "\n and " + substr("s.ID_RECEITA", 5, 2) + " in ('01', '36') ";
        }
        // Uses the substring and month syntax of the database chosen in getReport.
        String sql = "select sum(l.VALOR) \n"
                + "from CONTABIL_LANCTO_RECEITA l\n"
                + "inner join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "inner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = a.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA f on f.ID_REGRECEITA = r.ID_PARENTE\n"
                + "where l.TIPO in ('REO', 'ROA')\n"
                + "and l.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and l.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and " + substr("d.ID_RECEITA", 1, 6) + " in (" + id_receita + ")"
                + "\nand " + substr("a.ID_RECEITA", 1, 2) + " NOT IN ('95', '97') "
                + condicao;

        // An aggregate with no GROUP BY returns exactly one row, so get(0) is present even when
        // nothing matches.
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums the forecast VALOR by month number for rubrics whose receita d starts with the given
     * prefix. inicial limits the sum to ESPECIE 'I'. The joins stop at level A, so levels r and f
     * are not used here.
     */
    private double getPrevisao(String id_receita, boolean inicial) {
        String condicao = "";
        // Monthly mode counts forecasts from month 1 to mes2, so the forecast is cumulative from
        // January and not limited to the date range. Quarter mode uses the same month rules as
        // getArrecadadaRubrica, applied to the MES column.
        if (mensal) {
            condicao = " AND l.MES <= " + mes2 ;
        } else {
            if (mes1 == 1) {
                condicao = " and L.MES BETWEEN 1 AND 3";
            } else if (mes1 == 4) {
                condicao = " and L.MES <= 6";
            } else if (mes1 == 7) {
                condicao = " and L.MES <= 9";
            } else if (mes1 == 10) {
                condicao = " and L.MES <= 12";
            }
        }

        // The ESPECIE filter is added after the period filter, so both apply together.
        if (inicial) {
            condicao = condicao + " and L.ESPECIE = 'I'";
        }

        // Same extra s-segment rules as in getArrecadadaRubrica, so that the forecast and the
        // collected amount of a rubric use the same filter.
        if (id_receita.substring(0, 6).equals("172201")) {
            condicao = condicao + "\n and " + substr("s.ID_RECEITA", 7, 2) + " not in ('13', '99') ";
        } else if (id_receita.substring(0, 4).equals("1721")) {
            condicao = condicao + "\n and " + substr("s.ID_RECEITA", 5, 2) + " in ('01', '36') ";
        }

        String sql = "select sum(L.VALOR) from CONTABIL_PREVISAO_RECEITA L\n"
                + "inner join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA and FH.ID_ORGAO = L.ID_ORGAO and FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "inner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "where L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and " + substr("d.ID_RECEITA", 1, 6) + " IN (" + id_receita + ")\n"
                + "and " + substr("A.ID_RECEITA", 1, 2) + " not in ('95', '97') "
                + condicao;
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Builds a substring expression with a 1-based start. For example, substr("s.ID_RECEITA", 7,
     * 2) gives "substring(cast(s.ID_RECEITA as varchar), 7, 2)" on SQL Server and
     * "substring(s.ID_RECEITA from 7 for 2)" otherwise.
     */
    private String substr(String campo, int inicio, int tamanho) {
        if (acesso.getSgbd().equals("sqlserver")) {
            return "substring(cast(" + campo + " as varchar), " + inicio + ", " + tamanho + ")";
        }
        return "substring(" + campo + " from " + inicio + " for " + tamanho + ")";
    }

    /**
     * Builds a month-of-date expression, e.g. mes("l.DATA") gives "month(l.DATA)" on SQL Server
     * and "EXTRACT(MONTH FROM l.DATA)" otherwise.
     */
    private String mes(String campo) {
        if (acesso.getSgbd().equals("sqlserver")) {
            return "month(" + campo + ")";
        }
        return "EXTRACT(MONTH FROM " + campo + ")";
    }
}
