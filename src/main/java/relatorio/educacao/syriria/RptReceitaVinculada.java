/*
 * Builds a report that lists revenue codes per resource and application, each with two forecast
 * sums and a collected sum for a chosen period, then shows it in a viewer or sends it to the
 * printer. The constructor stores the period choice (a monthly date range, or a quarter picked by
 * mes1) and opens a progress dialog at once. exibirRelatorio reads the organ header and, in
 * publication mode, the signatures, then calls getReport to build one map per report row. It fills
 * the chosen Jasper template with those maps. getReport runs one union query and, for each row,
 * calls getPrevisao twice and one of four collected-amount methods, all of which read the period
 * fields set in the constructor.
 */
package relatorio.educacao.syriria;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Each instance is used once: the constructor shows the progress dialog and only exibirRelatorio
 * disposes it, so a new instance is needed for each run.
 */
public class RptReceitaVinculada
{
    /**
     * Database access used for every query; getReport also opens its own transaction from it for
     * the main query.
     */
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * In quarter mode, 1, 4, 7 or 10 picks the heading and the month filters of every sum; any
     * other value sets no heading and adds no period filter.
     */
    private int mes1;
    /**
     * Read only by getPrevisao in monthly mode, as the last month of forecast included.
     */
    private int mes2;
    /**
     * SQL date literals are set only when mensal is true. Every read of them sits inside a mensal
     * branch, so they stay null in quarter mode without being used.
     */
    private String data2_sql;
    private String data1_sql;
    /**
     * The raw date text as passed in, shown only in the monthly heading.
     */
    private String data2;
    private String data1;
    private boolean mensal;
    /**
     * True opens the report in a viewer; false prints it directly.
     */
    private Boolean ver_tela = true;
    /**
     * Selects the publication template and turns on loading of signatures from EXERCICIO.
     */
    private boolean publica;
    /**
     * Passed unchanged to the report as vlPublicacao, only in publication mode.
     */
    private String vlPublica;

    /**
     * Stores the period and output options and opens the progress dialog before any query runs.
     */
    public RptReceitaVinculada(Dialog dlg, Acesso acesso, Boolean visualizar, int mes1,int mes2, boolean mensal, String data1, String data2, boolean publica, String vlPublica)
    {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.mensal = mensal;
        this.mes1 = mes1;
        this.mes2 = mes2;
        // The dates are parsed with the SGBD of the given acesso and formatted for the SGBD of
        // Global.gAcesso. Only monthly mode needs them, because quarter mode filters by month
        // number instead.
        if (mensal) {
            this.data1_sql = Util.parseSqlDate(Util.extrairDate(data1, acesso.getSgbd()), Global.gAcesso.getSgbd());
            this.data2_sql = Util.parseSqlDate(Util.extrairDate(data2, acesso.getSgbd()), Global.gAcesso.getSgbd());
        }
        this.data1 = data1;
        this.data2 = data2;

        this.publica = publica;
        this.vlPublica = vlPublica;


        // The dialog has no owner and is shown right away. The explicit update with its own
        // Graphics paints the label immediately, before the caller goes on to the blocking work.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report on the calling thread: header lookup, signature lookup, row building,
     * template fill and output. It disposes the progress dialog on every path shown, including a
     * RuntimeException from getReport.
     */
    public void exibirRelatorio()
    {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String nome_orgao = null;

        // Only the first row is read. The columns are read by position: 1 name, 2 coat of arms
        // bytes, 3 city, 4 state.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // The logo parameter is set only when image bytes were read, so the template receives no
        // logo key when the column is null or the lookup failed.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());
        java.util.Map parametros = new java.util.HashMap();
        
        // Monthly mode shows the typed range. Quarter mode maps mes1 to a label; for example, mes1
        // = 7 gives "3º TRIMESTRE - " followed by the exercise year.
        if (mensal) {
            parametros.put("exercicio", "PERIODO: " + data1 + " A " + data2);
        } else {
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
        // Signatures are read from the first EXERCICIO row of the current exercise. If a column
        // read fails after vlPublicacao has been put, the remaining keys stay absent and only a
        // message is printed.
        if (publica) {
            sql = "SELECT ASSINATURA3, CONTADOR, CARGO_CONTADOR, SEC_EDUCACAO, CARGO_SEC_EDUCACAO, PRES_EDUCACAO, CARGO_PRES_EDUCACAO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
            qry = acesso.getQuery(sql);
            try {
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
        }            
        java.util.List mainLst;
        // getReport turns SQL errors into a RuntimeException. The dialog is disposed before
        // rethrowing so it does not stay open after the failure.
        try {
            mainLst = getReport(parametros);
        } catch (RuntimeException e) {
            progress.dispose();
            throw e;
        }
        // Each map built by getReport becomes one report row, in the order of the main query.
        net.sf.jasperreports.engine.data.JRBeanCollectionDataSource ds = new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource(mainLst);

        net.sf.jasperreports.engine.JasperPrint impressao = null;
        try {
            java.io.InputStream input;
            // The template is loaded from the classpath. Both variants receive the same parameters
            // and rows; only publication mode adds the signature keys.
            if (publica) {
                input = getClass().getResourceAsStream("/rpt/receita_vinculada_publica.jasper");
            } else {
                input = getClass().getResourceAsStream("/rpt/receita_vinculada.jasper");
            }
            impressao = net.sf.jasperreports.engine.JasperFillManager.fillReport(input, parametros, ds);
            // The second argument false keeps the application running when the viewer window is
            // closed.
            if (ver_tela) {
                net.sf.jasperreports.view.JasperViewer viewer = new net.sf.jasperreports.view.JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden first because printReport with false prints at
                // once, with no print dialog shown.
                progress.setVisible(false);
                net.sf.jasperreports.engine.JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Any failure while filling, viewing or printing only shows a message; the dialog is
            // still disposed below.
            javax.swing.JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    /**
     * Builds one map per row of the union query, with labels, the three amounts and running
     * totals. The progress bar is advanced once per row.
     */
    public java.util.List getReport(java.util.Map param)
    {
        // Row counter that feeds the progress bar.
        int i = 0;
        java.util.Map tab = null;
        List<Map> lst = new ArrayList(50);
        progress.setMaxProgress(100);
        String where = "";
        
        // For exercise 2013 and an organ name that contains a fixed text, one more 8-digit receita
        // prefix is added. The text starts with a comma so that it extends the IN list of the
        // first select.
        if(Global.exercicio == 2013 && Global.Orgao.nome.contains("FRANCA")) where = ",'17629900'";
        // Six selects joined by UNION, so duplicate rows are removed. Each select joins the ficha
        // to its application recurso (r) and its own recurso (fr), and to three receita levels: d
        // is the ficha's receita, s its parent and a its grandparent. The constant TIPO and
        // TIPO_FUNDEB columns tag which select produced a row. Column names come from the first
        // select, which is why later selects can alias r.NOME twice and still be read as
        // NOME_APLICACAO. ORDER BY 8, 7, 1, 3, 5 groups rows by TIPO_FUNDEB, then TIPO, then
        // application, recurso and receita.
        String sql = ""
                + "\nselect distinct fh.ID_APLICACAO, fr.NOME as RECURSO, r.ID_RECURSO, r.NOME as NOME_APLICACAO, s.ID_RECEITA, a.NOME as RECEITA, '1' as TIPO, '1' as TIPO_FUNDEB, a.ID_RECEITA AS ALINEA "
                + "\nfrom CONTABIL_FICHA_RECEITA fh"
                + "\ninner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO"
                + "\ninner join CONTABIL_RECURSO fr on fr.ID_RECURSO = fh.ID_RECURSO"
                + "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA"
                + "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE"
                + "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE"
                + "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand substring(fh.ID_APLICACAO from 1 for 2) in ('02', '05')"
                + "\nand substring(fh.ID_APLICACAO from 3 for 3) in ('200', '210', '220', '230', '240') "
                + "\nand cast(substring(fh.ID_APLICACAO from 6 for 4) as integer) > 0"
                + "\nand (substring(s.ID_RECEITA from 1 for 6) in ('172135') or "
                + "\nsubstring(s.ID_RECEITA from 1 for 8) in ('17610200', '17620200', '21140100', '21230100', '24210200', '24220200', '24710200', '24720200' " + where + ") ) "
                + "\nand s.ID_RECEITA not in ( '1325010500', '1321010500')"
                + "\nunion"
                + "\nselect distinct fh.ID_APLICACAO, fr.NOME as RECURSO, r.ID_RECURSO, r.NOME as RECURSO, "
                + "s.ID_RECEITA, a.NOME as RECEITA, '2' as TIPO,  '1' as TIPO_FUNDEB, a.ID_RECEITA AS ALINEA "
                + "\nfrom CONTABIL_FICHA_RECEITA fh"
                + "\ninner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO"
                + "\ninner join CONTABIL_RECURSO fr on fr.ID_RECURSO = fh.ID_RECURSO"
                + "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA"
                + "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE"
                + "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE"
                + "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand substring(fh.ID_APLICACAO from 2 for 1) in ('1', '2', '5')"
                + "\nand substring(fh.ID_APLICACAO from 3 for 1) = '2' "
                + "\nand substring(fh.ID_APLICACAO from 3 for 2) <> '26'"
                + "\nand s.ID_RECEITA in ( '1325010500', '1321010500')"
                + "\nunion"
                + "\nselect distinct fh.ID_APLICACAO, fr.NOME as RECURSO, r.ID_RECURSO, r.NOME as RECURSO, "
                + "s.ID_RECEITA, a.NOME as RECEITA, '3' as TIPO,  '2' as TIPO_FUNDEB, a.ID_RECEITA AS ALINEA "
                + "\nfrom CONTABIL_FICHA_RECEITA fh"
                + "\ninner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO"
                + "\ninner join CONTABIL_RECURSO fr on fr.ID_RECURSO = fh.ID_RECURSO"
                + "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA"
                + "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE"
                + "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE"
                + "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand substring(fh.ID_APLICACAO from 1 for 2) in ('02', '05')"
                + "\nand substring(s.ID_RECEITA from 1 for 6) in ('172401', '172402') "
                + "\nunion"
                + "\nselect distinct fh.ID_APLICACAO, fr.NOME as RECURSO, r.ID_RECURSO, r.NOME as RECURSO, "
                + "s.ID_RECEITA, a.NOME as RECEITA, '4' as TIPO,  '2' as TIPO_FUNDEB, a.ID_RECEITA AS ALINEA "
                + "\nfrom CONTABIL_FICHA_RECEITA fh"
                + "\ninner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO"
                + "\ninner join CONTABIL_RECURSO fr on fr.ID_RECURSO = fh.ID_RECURSO"
                + "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA"
                + "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE"
                + "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE"
                + "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand substring(fh.ID_APLICACAO from 1 for 2) in ('02', '05')"
                + "\nand substring(fh.ID_APLICACAO from 3 for 3) = '263'"
                + "\nand substring(s.ID_RECEITA from 1 for 8) in ('13250102','13210102') "
                + "\nunion"
                + "\nselect distinct fh.ID_APLICACAO, fr.NOME as RECURSO, r.ID_RECURSO, r.NOME as RECURSO,"
                + " s.ID_RECEITA, a.NOME as RECEITA, '1' as TIPO,  '1' as TIPO_FUNDEB, a.ID_RECEITA AS ALINEA "
                + "\nfrom CONTABIL_FICHA_RECEITA fh"
                + "\ninner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO"
                + "\ninner join CONTABIL_RECURSO fr on fr.ID_RECURSO = fh.ID_RECURSO"
                + "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA"
                + "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE"
                + "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE"
                + "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand substring(fh.ID_APLICACAO from 2 for 1) in ('2', '5')"
                + "\nand (substring(s.ID_RECEITA from 1 for 6) in ('172135')"
                + "\nor substring(s.ID_RECEITA from 1 for 8) in ('17610200', '17620200', '21140100', '21230100', '24210200', '24220200', '24710200', '24720200' )"
                + "\n)"
                + "\nunion"
                + "\nselect distinct fh.ID_APLICACAO, fr.NOME as RECURSO, r.ID_RECURSO, r.NOME as RECURSO,"
                + " s.ID_RECEITA, a.NOME as RECEITA, '1' as TIPO,  '2' as TIPO_FUNDEB, a.ID_RECEITA AS ALINEA "
                + "\nfrom CONTABIL_FICHA_RECEITA fh"
                + "\ninner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO"
                + "\ninner join CONTABIL_RECURSO fr on fr.ID_RECURSO = fh.ID_RECURSO"
                + "\ninner join CONTABIL_RECEITA d on d.ID_REGRECEITA = fh.ID_REGRECEITA"
                + "\ninner join CONTABIL_RECEITA s on s.ID_REGRECEITA = d.ID_PARENTE"
                + "\ninner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE"
                + "\nwhere fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand substring(fh.ID_APLICACAO from 1 for 2) in ('02', '05')"
                + "\nand substring(fh.ID_APLICACAO from 3 for 1) = '26' "
                + "\nand substring(fh.ID_APLICACAO from 3 for 5) <> '26300'"
                + "\nand  (s.ID_RECEITA like  ('172401%')" + " " + " or (s.ID_RECEITA like  '172402%'))"
                + "\norder by 8, 7, 1, 3, 5";


        // The main query uses a new transaction connection, which the finally block closes whether
        // the loop ends normally or fails.
        EddyConnection c = null;
        try {
            c = acesso.novaTransacao();
            ResultSet rs = c.createEddyStatement().executeQuery(sql);
            // Running totals across all rows, not per group. Each row stores the sums up to and
            // including itself; for example, valor3 values 10, 20 and 5 give total3 values 10, 30
            // and 35.
            double total1 = 0;
            double total2 = 0;
            double total3 = 0;
            while (rs.next()) {
                tab = new HashMap(10);
                
                // TIPO_FUNDEB 1 covers TIPO 1 and 2; TIPO_FUNDEB 2 covers TIPO 3 and 4. Within a
                // group the TIPO changes only the fixed "fundeb" and "aplicacao" labels; the
                // amount logic is the same in all four branches.
                if(rs.getString("TIPO_FUNDEB").equals("1")) {
                    if (rs.getString("TIPO").equals("1")) {
                        tab.put("fundeb", "RECEITAS VINCULADAS, EXCETO FUNDEB");
                        tab.put("aplicacao", "");
                        // Labels are cut from the codes. For an ID_RECEITA such as "ABCDEFGHIJ",
                        // the receita label starts with "ABCDEFGH". The recurso label keeps the
                        // first 2 characters, and the title drops the first 2 characters of
                        // ID_APLICACAO.
                        tab.put("receita", rs.getString("ID_RECEITA").substring(0, 8) + " " + rs.getString("RECEITA"));
                        tab.put("recurso", rs.getString("ID_RECURSO").substring(0, 2) + " " + Util.toUpperFirstCase(rs.getString("RECURSO")));
                        tab.put("titulo", rs.getString("ID_APLICACAO").substring(2) + " " + rs.getString("NOME_APLICACAO"));
                        // When the application code after its first two characters reads as zero,
                        // the amounts are keyed by the row's ID_RECURSO (forecast tipo 1).
                        // Otherwise they are keyed by ID_APLICACAO (forecast tipo 2).
                        if (Util.extrairInteiro(rs.getString("ID_APLICACAO").substring(2)) == 0) {
                            // The first two characters of the grandparent code decide whether
                            // getPrevisao includes only prefix 92 or excludes 92, 95 and 97.
                            // valor1 passes inicial=true, valor2 passes false.
                            double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), true, 1, rs.getString("ALINEA").substring(0, 2));
                            total1 += valor1;
                            tab.put("valor1", valor1);

                            double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), false, 1, rs.getString("ALINEA").substring(0, 2));
                            total2 += valor2;
                            tab.put("valor2", valor2);

                            // A grandparent code starting with "9" routes the collected amount to
                            // the sum restricted to prefix 92. Any other first digit uses the sum
                            // that excludes 95, 97 and 92.
                            double valor3 = ((rs.getString("ALINEA").substring(0, 1).equals("9")) ? getRestituicaoArrecadada(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")) : getArrecadada(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")));
                            total3 += valor3;
                            tab.put("valor3", valor3);
                        } else {
                            // Same three amounts as the branch above, but forecasts filter on
                            // fh.ID_APLICACAO, using the row's application code.
                            double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), true, 2, rs.getString("ALINEA").substring(0, 2));
                            total1 += valor1;
                            tab.put("valor1", valor1);

                            double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), false, 2, rs.getString("ALINEA").substring(0, 2));
                            total2 += valor2;
                            tab.put("valor2", valor2);

                            // This branch passes ID_APLICACAO to the non-restitution sum but
                            // ID_RECURSO to the restitution sum; both parameters end up compared
                            // with fh.ID_APLICACAO.
                            double valor4 = ((rs.getString("ALINEA").substring(0, 1).equals("9")) ? getRestituicaoAplicacao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")) : getArrecadadaAplicacao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO")));
                            total3 += valor4;
                            tab.put("valor3", valor4);
                        }
                    } else if ((rs.getString("TIPO").equals("2"))) {
                        tab.put("fundeb", "RECEITAS VINCULADAS, EXCETO FUNDEB");
                        tab.put("aplicacao", "Aplicação Financeira");
                        tab.put("receita", rs.getString("ID_RECEITA").substring(0, 8) + " " + rs.getString("RECEITA"));
                        tab.put("recurso", rs.getString("ID_RECURSO").substring(0, 2) + " " + Util.toUpperFirstCase(rs.getString("RECURSO")));
                        tab.put("titulo", rs.getString("ID_APLICACAO").substring(2) + " " + rs.getString("NOME_APLICACAO"));

                        if (Util.extrairInteiro(rs.getString("ID_APLICACAO").substring(2)) == 0) {
                            double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), true, 1, rs.getString("ALINEA").substring(0, 2));
                            total1 += valor1;
                            tab.put("valor1", valor1);

                            double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), false, 1, rs.getString("ALINEA").substring(0, 2));
                            total2 += valor2;
                            tab.put("valor2", valor2);

                            double valor3 = ((rs.getString("ALINEA").substring(0, 1).equals("9")) ? getRestituicaoArrecadada(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")) : getArrecadada(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")));
                            total3 += valor3;
                            tab.put("valor3", valor3);
                        } else {
                            double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), true, 2, rs.getString("ALINEA").substring(0, 2));
                            total1 += valor1;
                            tab.put("valor1", valor1);

                            double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), false, 2, rs.getString("ALINEA").substring(0, 2));
                            total2 += valor2;
                            tab.put("valor2", valor2);

                            double valor4 = ((rs.getString("ALINEA").substring(0, 1).equals("9")) ? getRestituicaoAplicacao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")) : getArrecadadaAplicacao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO")));
                            total3 += valor4;
                            tab.put("valor3", valor4);
                        }
                    }

                } else if (rs.getString("TIPO_FUNDEB").equals("2")) {
                    // FUNDEB rows use the same amount logic as the group above, labelled as
                    // transfers.
                    if (rs.getString("TIPO").equals("3")) {
                        tab.put("fundeb", "FUNDEB");
                        tab.put("aplicacao", "Transferências");
                        tab.put("receita", rs.getString("ID_RECEITA").substring(0, 8) + " " + rs.getString("RECEITA"));
                        tab.put("recurso", rs.getString("ID_RECURSO").substring(0, 2) + " " + Util.toUpperFirstCase(rs.getString("RECURSO")));
                        tab.put("titulo", rs.getString("ID_APLICACAO").substring(2) + " " + rs.getString("NOME_APLICACAO"));

                        if (Util.extrairInteiro(rs.getString("ID_APLICACAO").substring(2)) == 0) {
                            double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), true, 1, rs.getString("ALINEA").substring(0, 2));
                            total1 += valor1;
                            tab.put("valor1", valor1);

                            double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), false, 1, rs.getString("ALINEA").substring(0, 2));
                            total2 += valor2;
                            tab.put("valor2", valor2);

                            double valor3 = ((rs.getString("ALINEA").substring(0, 1).equals("9")) ? getRestituicaoArrecadada(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")) : getArrecadada(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")));
                            total3 += valor3;
                            tab.put("valor3", valor3);
                        } else {
                            double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), true, 2, rs.getString("ALINEA").substring(0, 2));
                            total1 += valor1;
                            tab.put("valor1", valor1);

                            double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), false, 2, rs.getString("ALINEA").substring(0, 2));
                            total2 += valor2;
                            tab.put("valor2", valor2);

                            double valor4 = ((rs.getString("ALINEA").substring(0, 1).equals("9")) ? getRestituicaoAplicacao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")) : getArrecadadaAplicacao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO")));
                            total3 += valor4;
                            tab.put("valor3", valor4);
                        }
                    } else if (rs.getString("TIPO").equals("4")) {
                        tab.put("fundeb", "FUNDEB");
                        tab.put("aplicacao", "Aplicações Financeiras");
                        tab.put("receita", rs.getString("ID_RECEITA").substring(0, 8) + " " + rs.getString("RECEITA"));
                        tab.put("recurso", rs.getString("ID_RECURSO").substring(0, 2) + " " + Util.toUpperFirstCase(rs.getString("RECURSO")));
                        tab.put("titulo", rs.getString("ID_APLICACAO").substring(2) + " " + rs.getString("NOME_APLICACAO"));

                        if (Util.extrairInteiro(rs.getString("ID_APLICACAO").substring(2)) == 0) {
                            double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), true, 1, rs.getString("ALINEA").substring(0, 2));
                            total1 += valor1;
                            tab.put("valor1", valor1);

                            double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO"), false, 1, rs.getString("ALINEA").substring(0, 2));
                            total2 += valor2;
                            tab.put("valor2", valor2);

                            double valor3 = ((rs.getString("ALINEA").substring(0, 1).equals("9")) ? getRestituicaoArrecadada(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")) : getArrecadada(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")));
                            total3 += valor3;
                            tab.put("valor3", valor3);
                        } else {
                            double valor1 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), true, 2, rs.getString("ALINEA").substring(0, 2));
                            total1 += valor1;
                            tab.put("valor1", valor1);

                            double valor2 = getPrevisao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO"), false, 2, rs.getString("ALINEA").substring(0, 2));
                            total2 += valor2;
                            tab.put("valor2", valor2);

                            double valor4 = ((rs.getString("ALINEA").substring(0, 1).equals("9")) ? getRestituicaoAplicacao(rs.getString("ID_RECEITA"), rs.getString("ID_RECURSO")) : getArrecadadaAplicacao(rs.getString("ID_RECEITA"), rs.getString("ID_APLICACAO")));
                            total3 += valor4;
                            tab.put("valor3", valor4);

                        }
                    }
                }
                // Totals are written after this row's values are added, so the last map holds the
                // grand totals.
                tab.put("total1", total1);
                tab.put("total2", total2);
                tab.put("total3", total3);
                               
                // The maximum is set to 100 at the start, while the counter grows by one per row.
                progress.setProgress(i++);
                lst.add(tab);                
            }
            // The statement is closed here only on success; the connection itself is closed in
            // finally.
            rs.getStatement().close();
            return lst;
        } catch (SQLException ex) {
            // Wrapped so that callers need no checked exception; exibirRelatorio catches it only
            // to dispose the dialog and then rethrows.
            throw new RuntimeException(ex);
            
        } finally {
            try {
                c.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sums CONTABIL_LANCTO_RECEITA values of type REO or ROA for fichas whose ID_APLICACAO equals
     * the given code (getReport passes the row's ID_RECURSO), whose receita shares the 8-character
     * prefix of id_receita, and whose grandparent code does not start with 95, 97 or 92, within
     * the selected period.
     */
    private double getArrecadada(String id_receita, String id_recurso) {
        String condicao = "";
        // Monthly mode uses the exact date range. Quarter mode is cumulative from January, except
        // the first quarter: mes1 = 7 sums months 1 to 9, and mes1 = 1 sums months 1 to 3.
        if (mensal) {
            condicao = "\nAND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            if (mes1 == 1) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) BETWEEN 1 AND 3";
            } else if (mes1 == 4) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 6";
            } else if (mes1 == 7) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 9";
            } else if (mes1 == 10) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 12";
            }
        }
        String sql = ""
                + "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO "
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nWHERE l.TIPO in ('REO', 'ROA') and fh.ID_APLICACAO = " + Util.quotarStr(id_recurso)
                + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND L.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR 8) = " + id_receita.substring(0, 8)
                + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') " + condicao;
        // An aggregate without GROUP BY returns exactly one row; over no matching entries the SUM
        // is SQL NULL, and that value is handed to Util.extrairDouble.
        Vector qry = this.acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same query and period filter as getArrecadada, except that the grandparent code must start
     * with 92 instead of being excluded.
     */
    private double getRestituicaoArrecadada(String id_receita, String id_recurso) {
        String condicao = "";
        if (mensal) {
            condicao = "\nAND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            if (mes1 == 1) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) BETWEEN 1 AND 3";
            } else if (mes1 == 4) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 6";
            } else if (mes1 == 7) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 9";
            } else if (mes1 == 10) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 12";
            }
        }
        String sql = ""
                + "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO "
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nWHERE l.TIPO in ('REO', 'ROA') and fh.ID_APLICACAO = " + Util.quotarStr(id_recurso)
                + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND L.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR 8) = " + id_receita.substring(0, 8)
                + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) IN ('92') " + condicao;

        Vector qry = this.acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
    

    /**
     * Same SQL as getArrecadada, with the parameter named for the call sites that pass the row's
     * application code.
     */
    private double getArrecadadaAplicacao(String id_receita, String id_aplicacao) {
        String condicao = "";
        if (mensal) {
            condicao = "\nAND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            if (mes1 == 1) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) BETWEEN 1 AND 3";
            } else if (mes1 == 4) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 6";
            } else if (mes1 == 7) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 9";
            } else if (mes1 == 10) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 12";
            }
        }
        String sql = ""
                + "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO "
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nWHERE l.TIPO in ('REO', 'ROA') and fh.ID_APLICACAO = " + Util.quotarStr(id_aplicacao)
                + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND L.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR 8) = " + id_receita.substring(0, 8)
                + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97', '92') " + condicao;
        Vector qry = this.acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same SQL as getRestituicaoArrecadada; getReport passes the row's ID_RECURSO here even in the
     * application branches.
     */
    private double getRestituicaoAplicacao(String id_receita, String id_aplicacao) {
        String condicao = "";
        if (mensal) {
            condicao = "\nAND L.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            if (mes1 == 1) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) BETWEEN 1 AND 3";
            } else if (mes1 == 4) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 6";
            } else if (mes1 == 7) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 9";
            } else if (mes1 == 10) {
                condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 12";
            }
        }
        String sql = ""
                + "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO "
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nWHERE l.TIPO in ('REO', 'ROA') and fh.ID_APLICACAO = " + Util.quotarStr(id_aplicacao)
                + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND L.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR 8) = " + id_receita.substring(0, 8)
                + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) IN ('92') " + condicao;

        Vector qry = this.acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums CONTABIL_PREVISAO_RECEITA values for the receita prefix and the given code. The period
     * is by month number, the ficha column is chosen by tipo, and alinea decides whether prefix 92
     * is included or excluded.
     */
    private double getPrevisao(String id_receita, String id_recurso, boolean inicial, int tipo, String alinea) {
        String condicao = "";
        // Monthly mode counts forecast months from January up to mes2, not from data1; for
        // example, mes2 = 5 sums months 1 to 5. Quarter mode uses the same cumulative ranges as
        // the collected sums.
        if (mensal) {
            condicao = " and l.MES <= " + mes2;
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
        // With inicial true only rows of ESPECIE 'I' are summed. With false, every especie is
        // summed, so valor2 includes the rows counted in valor1.
        if (inicial) {
            condicao += "and L.ESPECIE = 'I'";
        }
        String where_tipo = "";
        // Tipo 1 matches the ficha's ID_RECURSO; any other value matches its ID_APLICACAO.
        if (tipo == 1) {
            where_tipo = "fh.ID_RECURSO = " + Util.quotarStr(id_recurso);
        } else {
            where_tipo = "fh.ID_APLICACAO = " + Util.quotarStr(id_recurso);
        }    
       // Only the exact prefix "92" keeps prefix-92 rows. Any other alinea, including "95" or
       // "97", excludes 92, 95 and 97.
       if(alinea.equals("92")){   
            condicao += "\nand substring(A.ID_RECEITA from 1 for 2)  in ('92') ";        
        }else{
            condicao += "\nand substring(A.ID_RECEITA from 1 for 2) not in ('92', '95', '97') ";
        }
        // Unlike the collected sums, the receita prefix here is quoted inside an IN list, and the
        // filter is applied to the parent level S, not D.
        String sql = ""
                + "select sum(L.VALOR) from CONTABIL_PREVISAO_RECEITA L"
                + "\ninner join CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA and FH.ID_ORGAO = L.ID_ORGAO and FH.ID_EXERCICIO = L.ID_EXERCICIO "
                + "\ninner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\ninner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\ninner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nwhere " + where_tipo
                + "\nand L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nand L.ID_EXERCICIO = " + Global.exercicio
                + "\nand substring(S.ID_RECEITA from 1 for 8) IN ('" + id_receita.substring(0, 8) + "')" + condicao;

        // One aggregate row, read the same way as in the collected sums.
        Vector qry = this.acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }
}
