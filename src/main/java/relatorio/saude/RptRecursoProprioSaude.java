/*
 * Builds and shows or prints a health spending report for the current organ and exercise (both
 * read from Global) by filling a JasperReports template with a map of parameters. The constructor
 * stores the period settings and opens a progress dialog. exibirRelatorio then reads the organ
 * header, optional signatures and about twenty sums, each from its own SQL query, and fills the
 * template. Every private getter builds its own date or month filter from the shared fields
 * mensal, mes1, mes2 and data1_sql/data2_sql, then appends a caller-supplied SQL fragment that
 * selects account codes. The constructor must run before exibirRelatorio, because exibirRelatorio
 * closes the dialog the constructor opened.
 */
package relatorio.saude;

import componente.Acesso;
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
 * One instance serves one report run, because exibirRelatorio disposes the progress dialog at its
 * end.
 */
public class RptRecursoProprioSaude {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * mes1 picks the quarter in quarterly mode (1, 4, 7 or 10). mes2 is read only by
     * getPrevisaoReceita in period mode, as the last month counted.
     */
    private int mes1, mes2;
    /**
     * data1_sql and data2_sql are set only when mensal is true. Every reader checks mensal before
     * using them, so they stay null otherwise.
     */
    private String data2_sql;
    private String data1_sql;
    private String data2;
    private String data1;
    /**
     * When true, the report covers the date range data1..data2. When false, it covers the quarter
     * chosen by mes1.
     */
    private boolean mensal;
    /**
     * When true, the filled report opens in a viewer window. When false, it goes straight to the
     * printer.
     */
    private Boolean ver_tela = true;
    /**
     * When true, the publication template is used and the signatures plus vlPublica are added as
     * parameters.
     */
    private boolean publica;
    private String vlPublica;

    /**
     * Stores the settings and makes the progress dialog visible at once, so calling
     * exibirRelatorio afterwards is what closes it.
     */
    public RptRecursoProprioSaude(Dialog dlg, Acesso acesso, Boolean visualizar, int mes1, int mes2, boolean mensal,
            String data1, String data2, boolean publica, String vlPublica) {

        this.acesso = acesso;
        this.ver_tela = visualizar;

        this.mensal = mensal;
        this.mes1 = mes1;
        this.mes2 = mes2;

        if (mensal) {

            // The date text is parsed with the SGBD of the given acesso and formatted as an SQL
            // literal with the SGBD of Global.gAcesso. The resulting strings are pasted directly
            // into BETWEEN clauses by the getters.
            data1_sql = (Util.parseSqlDate(Util.extrairDate(data1, acesso.getSgbd()), Global.gAcesso.getSgbd()));
            data2_sql = (Util.parseSqlDate(Util.extrairDate(data2, acesso.getSgbd()), Global.gAcesso.getSgbd()));
        }

        // The raw date strings are kept as well, because the report title prints them exactly as
        // the caller passed them.
        this.data1 = data1;
        this.data2 = data2;
        this.publica = publica;
        this.vlPublica = vlPublica;

        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Painting through the dialog's own Graphics draws the label at once, before the
        // long-running queries start.
        progress.update(progress.getGraphics());
    }

    /**
     * Gathers all report parameters in a fixed order: organ header, period label, optional
     * signatures, revenue cells C4/D4, then spending rows 10–12. It then fills the template, shows
     * or prints it, and disposes the progress dialog.
     */
    public void exibirRelatorio() {

        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String nome_orgao = null;

        // Organ name, coat of arms, city and state come from a single row keyed by the quoted
        // Global.Orgao.id.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;

        try {
            // The return value of next() is not checked. If no row exists, the getString call
            // throws, the catch logs it, and all three strings plus the image bytes stay null.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // Closes the statement behind the query, whether or not reading it succeeded.
        fechar(qry);

        ImageIcon brasao = new ImageIcon();
        // An empty ImageIcon is kept when there are no bytes; the logo parameter is then simply
        // not put in the map.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // The footer text is the user name, a dash and today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());

        Map parametros = new HashMap();

        if (mensal) {
            // In period mode the title shows the caller's date strings, for example "PERIODO:
            // 01/01 A 31/05" if those were the strings passed.
            parametros.put("exercicio", "PERIODO: " + data1 + " A " + data2);
            parametros.put("periodo", "PERIODO");
        } else {
            parametros.put("periodo", "TRIMESTRE");
            // Only the quarter starts 1, 4, 7 and 10 get a label. Any other mes1 leaves
            // "exercicio" unset in the map, and the getters then apply no month filter.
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
        // The organ name fills both "municipio" and "orgao"; the city read above is not put in the
        // map.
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

        if (publica) {
            // Signatures are read from the row of the current exercise. This query text stays in
            // sql, and the data source query further down runs it again.
            sql = "SELECT ASSINATURA3, CONTADOR, CARGO_CONTADOR, SEC_EDUCACAO, "
                    + "CARGO_SEC_EDUCACAO, PRES_EDUCACAO, CARGO_PRES_EDUCACAO "
                    + "FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;

            qry = acesso.getQuery(sql);
            try {
                // Again next() is not checked. A missing row is only logged, and if it is missing
                // every signature parameter, including vlPublicacao, stays absent from the map.
                qry.next();
                parametros.put("vlPublicacao", vlPublica);
                parametros.put("prefeito", qry.getString(1));
                parametros.put("contador", qry.getString(2));
                parametros.put("cargoContador", qry.getString(3));
                parametros.put("secretarioE", qry.getString(4));
                parametros.put("cargoSecretarioE", qry.getString(5));
                parametros.put("presidenteE", qry.getString(6));
                parametros.put("cargoPresidenteE", qry.getString(7));

            } catch (Exception e) {
                System.out.println("Falha ao obter assinaturas. " + e);
            }
            fechar(qry);
        }

        // Five revenue-code groups are forecast separately and then added together. Each fragment
        // tests alias D, the receita linked directly to the ficha, by prefix: for example
        // '11125001' matches because its first four characters are '1112'.
        double vl_1 = getPrevisaoReceita("and substring(d.ID_RECEITA from 1 for 4) in ('1112', '1113')");
        System.out.println(Util.parseSqlToBrFloat(vl_1));
        double vl_2 = getPrevisaoReceita("and substring(d.ID_RECEITA from 1 for 6) in ('193111', '193112', '193113')");
        System.out.println(Util.parseSqlToBrFloat(vl_2));
        // Codes starting '1913' or '1911' count unless characters 5–6 are '35', '98' or '99'. So
        // '19110100' is included, while '19113500' is excluded.
        double vl_3 = getPrevisaoReceita("\n and substring(d.ID_RECEITA from 1 for 4) in  ('1913', '1911') \n and substring(d.ID_RECEITA from 5 for 2) not in ('35', '98', '99')");
        System.out.println(Util.parseSqlToBrFloat(vl_3));
        double vl_4 = getPrevisaoReceita("and substring(d.ID_RECEITA from 1 for 6) in ('172101')");
        System.out.println(Util.parseSqlToBrFloat(vl_4));
        // Only codes whose first six characters are '172201' count, minus those whose characters
        // 7–8 are '13' or '99'.
        double vl_5 = getPrevisaoReceita("and substring(d.ID_RECEITA from 1 for 6) = '172201' and substring(d.ID_RECEITA from 7 for 2) not in ('13', '99')");
        System.out.println(Util.parseSqlToBrFloat(vl_5));

        // C4 is the total forecast for the five groups over the months chosen by
        // getPrevisaoReceita.
        parametros.put("C4", vl_1 + vl_2 + vl_3 + vl_4 + vl_5);

        // The same five groups are summed again as actual receipts. Here the fragments test alias
        // s, which is the parent of the receita record attached to the ficha, not that record
        // itself.
        vl_1 = getReceita("and substring(s.ID_RECEITA from 1 for 4) in ('1112', '1113')");
        System.out.println(Util.parseSqlToBrFloat(vl_1));
        vl_2 = getReceita("and substring(s.ID_RECEITA from 1 for 6) in ('193111', '193112', '193113')");
        System.out.println(Util.parseSqlToBrFloat(vl_2));
        vl_3 = getReceita("\n and substring(s.ID_RECEITA from 1 for 4) in  ('1913', '1911') \n and substring(s.ID_RECEITA from 5 for 2) not in ('35', '98', '99')");
        System.out.println(Util.parseSqlToBrFloat(vl_3));
        vl_4 = getReceita("and substring(s.ID_RECEITA from 1 for 6) in ('172101')");
        System.out.println(Util.parseSqlToBrFloat(vl_4));
        vl_5 = getReceita("and substring(s.ID_RECEITA from 1 for 6) = '172201' and substring(s.ID_RECEITA from 7 for 2) not in ('13', '99')");
        System.out.println(Util.parseSqlToBrFloat(vl_5));

        // D4 is the total received for the five groups within the date or month filter built by
        // getReceita.
        parametros.put("D4", vl_1 + vl_2 + vl_3 + vl_4 + vl_5);

        // The budget filter keeps aplicação codes starting '013', '033' or '043' but drops those
        // starting '01320'. For example '01310' passes and '01320' is dropped. On top of that, the
        // parent function must start with '10' and the subfunction's first three characters must
        // be in the listed set.
        double vl_orcada = getPrevisao("\n"
                + "and substring(fh.ID_APLICACAO FROM 1 FOR 3) in ('013', '033', '043') "
                + "and substring(fh.ID_APLICACAO FROM 1 FOR 5) not in ('01320') "
                + " \n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')");

        // The same filter is applied to the credits recorded in the period, so it can be added to
        // the original budget.
        double vl_atualizada = this.getDotacaoAtualizada("\n"
                + "and substring(fh.ID_APLICACAO FROM 1 FOR 3) in ('013', '033', '043') "
                + "and substring(fh.ID_APLICACAO FROM 1 FOR 5) not in ('01320') "
                + " \n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')");

        // C10 is the original budget plus the credits; the budget part has no date filter, so it
        // always covers the whole exercise.
        parametros.put("C10", vl_orcada + vl_atualizada);

        // Row 10 of the committed, liquidated and paid columns uses a different aplicação filter
        // from C10. The first two characters must be '01' or '04' and characters 3–5 must be '300'
        // or '310'. For example '01310' matches, while '03300' does not.
        double total1 = this.getEmpenhada("\n"
                + "and substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310') "
                + "\n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')");
        parametros.put("E10", total1);

        // G10 sums liquidations with the same filter; getLiquidada counts two more TIPO_DESPESA
        // values than getEmpenhada.
        total1 = this.getLiquidada("\n"
                + "and substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310') "
                + "\n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')");
        parametros.put("G10", total1);

        // I10 sums payments with the same filter, dated by payment date.
        total1 = this.getPaga("\n"
                + "and substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310') "
                + "\n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')");
        parametros.put("I10", total1);

        // Row 11 accepts either ('01'/'04' followed by '300'/'310') or ('03' followed by '30000'
        // or by '310'). For example '0330000' matches through the second branch, while '0330100'
        // matches neither branch. It is further restricted to expense codes starting '319001'.
        vl_orcada = getPrevisao("\n"
                + "and ((substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310')) or \n"
                + "(substring(fh.ID_APLICACAO FROM 1 FOR 2) = '03' \n"
                + "and ((substring(fh.ID_APLICACAO FROM 3 FOR 5) = '30000') or (substring(fh.ID_APLICACAO FROM 3 FOR 3) = '310') ))) \n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')\n"
                + "and substring(d.ID_DESPESA from 1 for 6) = '319001'");

        // C11 is the original budget only; unlike C10, no credits are added to it.
        parametros.put("C11", vl_orcada);

        // E11, G11 and I11 reuse the row 11 fragment unchanged, only switching the getter.
        total1 = getEmpenhada("\n"
                + "and ((substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310')) or \n"
                + "(substring(fh.ID_APLICACAO FROM 1 FOR 2) = '03' \n"
                + "and ((substring(fh.ID_APLICACAO FROM 3 FOR 5) = '30000') or (substring(fh.ID_APLICACAO FROM 3 FOR 3) = '310') ))) \n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')\n"
                + "and substring(d.ID_DESPESA from 1 for 6) = '319001'");
        parametros.put("E11", total1);

        total1 = getLiquidada("\n"
                + "and ((substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310')) or \n"
                + "(substring(fh.ID_APLICACAO FROM 1 FOR 2) = '03' \n"
                + "and ((substring(fh.ID_APLICACAO FROM 3 FOR 5) = '30000') or (substring(fh.ID_APLICACAO FROM 3 FOR 3) = '310') ))) \n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')\n"
                + "and substring(d.ID_DESPESA from 1 for 6) = '319001'");
        parametros.put("G11", total1);

        total1 = getPaga("\n"
                + "and ((substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310')) or \n"
                + "(substring(fh.ID_APLICACAO FROM 1 FOR 2) = '03' \n"
                + "and ((substring(fh.ID_APLICACAO FROM 3 FOR 5) = '30000') or (substring(fh.ID_APLICACAO FROM 3 FOR 3) = '310') ))) \n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')\n"
                + "and substring(d.ID_DESPESA from 1 for 6) = '319001'");
        parametros.put("I11", total1);

        // Row 12 is identical to row 11 except that the expense code prefix is '319003'.
        vl_orcada = getPrevisao("\n"
                + "and ((substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310')) or \n"
                + "(substring(fh.ID_APLICACAO FROM 1 FOR 2) = '03' \n"
                + "and ((substring(fh.ID_APLICACAO FROM 3 FOR 5) = '30000') or (substring(fh.ID_APLICACAO FROM 3 FOR 3) = '310') ))) \n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')\n"
                + "and substring(d.ID_DESPESA from 1 for 6) = '319003'");

        parametros.put("C12", vl_orcada);

        total1 = getEmpenhada("\n"
                + "and ((substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310')) or \n"
                + "(substring(fh.ID_APLICACAO FROM 1 FOR 2) = '03' \n"
                + "and ((substring(fh.ID_APLICACAO FROM 3 FOR 5) = '30000') or (substring(fh.ID_APLICACAO FROM 3 FOR 3) = '310') ))) \n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')\n"
                + "and substring(d.ID_DESPESA from 1 for 6) = '319003'");
        parametros.put("E12", total1);

        total1 = getLiquidada("\n"
                + "and ((substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310')) or \n"
                + "(substring(fh.ID_APLICACAO FROM 1 FOR 2) = '03' \n"
                + "and ((substring(fh.ID_APLICACAO FROM 3 FOR 5) = '30000') or (substring(fh.ID_APLICACAO FROM 3 FOR 3) = '310') ))) \n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')\n"
                + "and substring(d.ID_DESPESA from 1 for 6) = '319003'");
        parametros.put("G12", total1);

        total1 = getPaga("\n"
                + "and ((substring(fh.ID_APLICACAO FROM 1 FOR 2) in ('01', '04') \n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 3) in ('300', '310')) or \n"
                + "(substring(fh.ID_APLICACAO FROM 1 FOR 2) = '03' \n"
                + "and ((substring(fh.ID_APLICACAO FROM 3 FOR 5) = '30000') or (substring(fh.ID_APLICACAO FROM 3 FOR 3) = '310') ))) \n"
                + "and substring(fu.ID_FUNCAO from 1 for 2) = '10'\n"
                + "and substring(su.ID_FUNCAO from 1 for 3) in ('301','302', '303', '304', '305','306', '122')\n"
                + "and substring(d.ID_DESPESA from 1 for 6) = '319003'");
        parametros.put("I12", total1);

        // The data source runs sql again, which at this point holds the signature query when
        // publica is true and the organ query otherwise. All computed values reach the template
        // only through parametros.
        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;

        try {

            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);

            // The publica flag only chooses which compiled template is loaded from the classpath
            // under /rpt.
            if (publica) {
                impressao = JasperFillManager.fillReport(getClass().
                        getResourceAsStream("/rpt/recurso_proprio_saude_publica.jasper"), parametros, jrRS);
            } else {
                impressao = JasperFillManager.fillReport(getClass().
                        getResourceAsStream("/rpt/recurso_proprio_saude.jasper"), parametros, jrRS);
            }
            // In print mode the progress dialog is hidden first, so it does not sit over the print
            // dialog. In view mode it stays open until the dispose call below.
            if (ver_tela) {

                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                // Passing false prints without asking the user to choose a printer.
                JasperPrintManager.printReport(impressao, false);
            }

        } catch (Exception e) {

            // Any failure during loading, filling, viewing or printing shows a single generic
            // error dialog, and the cause goes only to standard output.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        fechar(qry);

        // Runs on both the success and failure paths, because the catch above does not return.
        progress.dispose();

    }

    /**
     * Closes the Statement that owns rs, which in JDBC also closes rs itself. A failure here is
     * logged and not rethrown.
     */
    private void fechar(ResultSet rs) {
        try {
            rs.getStatement().close();
        } catch (Exception e) {
            System.out.println("Falha ao fechar consulta. " + e);
        }
    }

    /**
     * Returns the original budget (VL_ORCADA) of the organ's expense fichas for the exercise. It
     * applies no date filter, and the caller's fragment can filter on aliases FH, D, su and fu.
     */
    private double getPrevisao(String where_sql) {
        String sql = "select sum(FH.VL_ORCADA) from CONTABIL_FICHA_DESPESA FH\n"
                + "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
                + "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n"
                + "where FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\n"
                + "and FH.ID_EXERCICIO = " + Global.exercicio + where_sql;

        // An SQL SUM without GROUP BY always yields exactly one row, so get(0) exists even when no
        // ficha matches. The sum in that row is then null, and it is left to Util.extrairDouble.
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums CONTABIL_CREDITO values for fichas of type O, S, E or X, restricted to the report
     * period.
     */
    private double getDotacaoAtualizada(String where_sql) {

        String condicao = "";

        // Period mode compares the full credit date. Quarterly mode compares only the month; the
        // first quarter is months 1–3, and later quarters count from January, for example mes1 = 7
        // gives months 1–9.
        if (mensal) {

            condicao = "\n"
                    + "AND cr.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {

            if (mes1 == 1) {
                condicao = " AND EXTRACT(MONTH FROM cr.DATA) BETWEEN 1 AND 3";
            } else if (mes1 == 4) {
                condicao = " AND EXTRACT(MONTH FROM cr.DATA) <= 6";
            } else if (mes1 == 7) {
                condicao = " AND EXTRACT(MONTH FROM cr.DATA) <= 9";
            } else if (mes1 == 10) {
                condicao = " AND EXTRACT(MONTH FROM cr.DATA) <= 12";
            }

        }

        // The where_sql fragment must begin with "and" or a newline, because it is appended
        // directly after the organ condition.
        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "left join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "left join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
                + "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND CR.ID_EXERCICIO = " + Global.exercicio
                + condicao
                + "\n"
                + "AND fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + where_sql;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        System.out.println(Util.extrairDouble(lin[0]));

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums committed amounts of types EMO and EOA dated within the period. The fichas are joined
     * by ficha number, organ and exercise.
     */
    private double getEmpenhada(String where_sql) {
        double resultado = 0;

        String condicao = "";

        if (mensal) {
            condicao = "\n"
                    + "AND e.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            // A quarterly run is cumulative from January. For example, mes1 = 10 keeps every month
            // up to 12, and any mes1 outside 1, 4, 7 and 10 leaves no month condition at all.
            if (mes1 == 1) {
                condicao = " and extract(month from e.DATA) between 1 AND 3";
            } else if (mes1 == 4) {
                condicao = " and extract(month from e.DATA) <= 6";
            } else if (mes1 == 7) {
                condicao = " and extract(month from e.DATA) <= 9";
            } else if (mes1 == 10) {
                condicao = " and extract(month from e.DATA) <= 12";
            }
        }

        // The joins to fh, d, su and fu are left joins, but conditions on those aliases in
        // where_sql discard rows where they matched nothing, because comparisons with NULL are
        // never true in SQL.
        String sql = "select sum(e.VALOR) from CONTABIL_EMPENHO e\n"
                + "left join CONTABIL_FICHA_DESPESA fh on fh.id_ficha = e.id_ficha and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n"
                + "left join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA\n"
                + "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
                + "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n"
                + "where E.TIPO_DESPESA in ('EMO', 'EOA')\n"
                + "and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\n"
                + "and e.ID_EXERCICIO = " + Global.exercicio + "\n"
                + condicao
                + where_sql;

        Vector qry = acesso.getVector(sql);

        Object[] lin = (Object[]) qry.get(0);
        resultado = Util.extrairDouble(lin[0]);

        return resultado;
    }

    /**
     * Sums liquidations whose commitment has type EMO, EOA, SEO or SOA. Each liquidation is dated
     * by its own DATA, not by the commitment's date.
     */
    private double getLiquidada(String where_sql) {
        double resultado = 0;

        String condicao = "";

        if (mensal) {
            condicao = "\n"
                    + "AND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            // Same cumulative month rule as getEmpenhada, applied to l.DATA.
            if (mes1 == 1) {
                condicao = " and extract(month from l.DATA) between 1 AND 3";
            } else if (mes1 == 4) {
                condicao = " and extract(month from l.DATA) <= 6";
            } else if (mes1 == 7) {
                condicao = " and extract(month from l.DATA) <= 9";
            } else if (mes1 == 10) {
                condicao = " and extract(month from l.DATA) <= 12";
            }

        }

        // All joins are inner joins, so a liquidation is counted only if its commitment, ficha,
        // expense and both function levels exist.
        String sql = "select sum(l.VALOR) \n"
                + "from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA\n"
                + "inner join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n"
                + "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                + "and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and e.ID_EXERCICIO = " + Global.exercicio + "\n"
                + condicao
                + where_sql;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        resultado = Util.extrairDouble(lin[0]);

        return resultado;
    }

    /**
     * Sums payments for the same four commitment types as getLiquidada, dated by the payment's
     * DATA.
     */
    private double getPaga(String where_sql) {
        double resultado = 0;

        String condicao = "";

        if (mensal) {
            condicao = "\n"
                    + "AND p.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {

            // Separate ifs instead of else-if give the same outcome here, because only one of
            // these mes1 values can match.
            if (mes1 == 1) {
                condicao = " and extract(month from p.DATA) between 1 AND 3";
            }

            if (mes1 == 4) {
                condicao = " and extract(month from p.DATA) <= 6";
            }

            if (mes1 == 7) {
                condicao = " and extract(month from p.DATA) <= 9";
            }

            if (mes1 == 10) {
                condicao = " and extract(month from p.DATA) <= 12";
            }

        }

        // Payments are linked to commitments through ID_REGEMPENHO and then filtered by the
        // commitment's organ and exercise.
        String sql = "select sum(p.VALOR) \n"
                + "from CONTABIL_PAGAMENTO p\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO\n"
                + "inner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA\n"
                + "inner join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n"
                + "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                + "and e.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and e.ID_EXERCICIO = " + Global.exercicio + "\n"
                + condicao
                + where_sql;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        resultado = Util.extrairDouble(lin[0]);

        return resultado;
    }

    /**
     * Sums revenue entries of the organ and exercise within the period. The caller's fragment
     * tests alias s, one level above the ficha's receita.
     */
    private double getReceita(String where_sql) {

        double resultado = 0;

        String condicao = "";

        if (mensal) {
            condicao = "\n"
                    + "AND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            // For the first quarter "<= 3" is used here, which selects the same months as the
            // "between 1 AND 3" used in the other getters.
            if (mes1 == 1) {
                condicao = " and extract(month from l.DATA) <= 3";
            } else if (mes1 == 4) {
                condicao = " and extract(month from l.DATA) <= 6";
            } else if (mes1 == 7) {
                condicao = " and extract(month from l.DATA) <= 9";
            } else if (mes1 == 10) {
                condicao = " and extract(month from l.DATA) <= 12";
            }

        }

        // The ficha is left-joined but then inner-joined to four receita levels (r, s, a, ru), so
        // an entry whose chain is shorter than four levels is dropped. Entries whose top level ru
        // starts with '95' or '97' are excluded.
        String sql = "select sum(l.VALOR) from CONTABIL_LANCTO_RECEITA l\n"
                + "left join CONTABIL_FICHA_RECEITA fh on fh.id_ficha = l.id_ficha and fh.ID_ORGAO = l.ID_ORGAO and fh.ID_EXERCICIO = l.ID_EXERCICIO\n"
                + "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = fh.ID_REGRECEITA\n"
                + "inner join CONTABIL_RECEITA s ON s.ID_REGRECEITA = r.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA a ON a.ID_REGRECEITA = s.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA ru ON ru.ID_REGRECEITA = a.ID_PARENTE\n"
                + "where l.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\n"
                + "and l.ID_EXERCICIO = " + Global.exercicio
                + "\n"
                + "and substring(ru.ID_RECEITA from 1 for 2) not in ('95', '97') "
                + "\n"
                + condicao
                + where_sql;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        resultado = Util.extrairDouble(lin[0]);

        return resultado;
    }

    /**
     * Sums the monthly revenue forecast. Unlike the other getters, the caller's fragment arrives
     * in condicao, while where_sql holds the month filter built here; both are appended at the
     * end.
     */
    private double getPrevisaoReceita(String condicao) {

        String where_sql = "";

        if (mensal) {
            // Period mode ignores the exact dates and counts forecast months 1 through mes2; for
            // example, mes2 = 5 sums January to May.
            where_sql = " AND l.MES <= " + mes2;
        } else {
            if (mes1 == 1) {
                where_sql = " and L.MES BETWEEN 1 AND 3";
            } else if (mes1 == 4) {
                where_sql = " and L.MES <= 6";
            } else if (mes1 == 7) {
                where_sql = " and L.MES <= 9";
            } else if (mes1 == 10) {
                where_sql = " and L.MES <= 12";
            }

        }

        // Three receita levels are joined here (D, S, A), and the '95'/'97' exclusion is tested on
        // A. getReceita instead joins four levels and tests the top one.
        String sql = "select sum(L.VALOR) from CONTABIL_PREVISAO_RECEITA L\n"
                + "inner join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA and FH.ID_ORGAO = L.ID_ORGAO and FH.ID_EXERCICIO = L.ID_EXERCICIO "
                + "\n"
                + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "inner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "inner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "where L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\n"
                + "and L.ID_EXERCICIO = " + Global.exercicio
                + "\n"
                + "and substring(A.ID_RECEITA from 1 for 2) not in ('95', '97') "
                + condicao
                + where_sql;

        // Like the other getters, this reads the single aggregate row and converts its first
        // column to a double.
        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
}
