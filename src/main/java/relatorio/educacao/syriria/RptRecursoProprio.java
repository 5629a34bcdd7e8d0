/*
 * Builds a filled JasperReports report of revenue and spending totals for the body in Global.Orgao
 * and the year in Global.exercicio, and then shows it or prints it. The constructor fixes the
 * period (an explicit date range, or a quarter chosen by mes1) and shows a progress dialog.
 * exibirRelatorio must be called afterwards. It reads the body's header data and then runs a long
 * series of SUM queries through the private helpers. Each total is stored as a named report
 * parameter such as C4, D7 or I26, and the dialog is disposed at the end. The helpers that read
 * dated rows all build the same kind of period filter from mensal, data1_sql/data2_sql and mes1.
 */
package relatorio.educacao.syriria;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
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
 * Each instance serves one report run; the fields below hold the period and output choices from
 * the constructor and are read by every query helper.
 */
public class RptRecursoProprio
{
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * When mensal is false, mes1 selects the period: 1, 4, 7 or 10 give the first quarter or a
     * cumulative range from January; any other value adds no date filter in the helpers and leaves
     * the 'exercicio' heading unset.
     */
    private int mes1, mes2;
    /**
     * These are set only when mensal is true and are otherwise null; every helper reads them only
     * inside its mensal branch.
     */
    private String data2_sql, data1_sql;
    /**
     * Raw date strings as the caller passed them, printed unchanged in the period heading of a
     * monthly run.
     */
    private String data2, data1;
    private boolean mensal;
    /**
     * True opens the filled report in a viewer window; false sends it straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * Selects the publication template and makes exibirRelatorio read signature names and titles
     * from the EXERCICIO row.
     */
    private boolean publica;
    /**
     * Passed through as the vlPublicacao parameter, and only when publica is true.
     */
    private String vlPublica;

    /**
     * Stores the caller's choices. For a monthly run it turns both date strings into SQL date
     * literals: they are parsed using acesso's database type and formatted using Global.gAcesso's.
     */
    public RptRecursoProprio (Dialog dlg, Acesso a, Boolean visualizar, int mes1, int mes2, boolean mensal, String data1, String data2, boolean publica, String vlPublica)
    {
        this.acesso = a;
        this.ver_tela = visualizar;

        this.mensal = mensal;
        this.mes1 = mes1;
        this.mes2 = mes2;
        if (mensal)
        {
            data1_sql = Util.parseSqlDate(Util.extrairDate(data1, acesso.getSgbd()), Global.gAcesso.getSgbd());
            data2_sql = Util.parseSqlDate(Util.extrairDate(data2, acesso.getSgbd()), Global.gAcesso.getSgbd());
        }
        this.data1 = data1;
        this.data2 = data2;
        this.publica = publica;
        this.vlPublica = vlPublica;

        // The dialog is created without an owner and stays visible until exibirRelatorio disposes
        // it at its very end.
        progress = new DlgProgresso (null);
        progress.getLabel().setText ("Preparando relatório...");
        progress.setMinProgress (0);
        progress.setVisible (true);
        // Painting through the dialog's own Graphics draws the label immediately, before later
        // work on the same thread can delay the repaint.
        progress.update(progress.getGraphics());
    }

    /**
     * Fills parametros cell by cell in a fixed order. Totals such as C7, C9, D7 and D9 reuse the
     * local partial sums rather than reading back from the map. The deduction sums vl_11 + vl_12
     * and vl_13 + vl_14 are reused for the C12, E12, G12 and I12 cells.
     */
    public void exibirRelatorio ()
    {
        InputStream gif_data = null;
        String cidade = null, estado = null, nome_orgao = null;
        // Header query for the current body. Its text stays in sql and, unless publica replaces
        // it, is run a second time at the end as the report's data source.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr (Global.Orgao.id);
        ResultSet qry = acesso.getQuery (sql);
        byte[] brasao_bytes = null;
        try
        {
            // If no row comes back, reading the columns throws, the catch only logs it, and the
            // name, city, state and crest all stay null.
            qry.next();
            nome_orgao = qry.getString (1);
            cidade = qry.getString (3);
            estado = qry.getString (4);
            brasao_bytes = qry.getBytes (2);
        }
        catch (Exception e)
        {
            System.out.println ("Falha ao obter orgao. " + e);
        }
        // Closes the result set and its statement before qry is reused for the next query.
        fechar (qry);
        ImageIcon brasao = new ImageIcon();
        // Without crest bytes the icon stays empty and neither 'logo' nor 'img' is put, so the
        // report receives no value under those keys.
        if (brasao_bytes != null)
        {
            byte[] data = brasao_bytes;
            brasao.setImage (Toolkit.getDefaultToolkit().createImage (data));
        }
        // Footer text: the current user's name, a dash, then today's date formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate (new java.util.Date());

        Map parametros = new HashMap();
        // Period heading: the explicit range for a monthly run, otherwise the quarter label for
        // mes1 1, 4, 7 or 10 followed by the year.
        if (mensal) parametros.put ("exercicio", "PERIODO: " + data1 + " A " + data2);
        else if (mes1 == 1) parametros.put ("exercicio", "1º TRIMESTRE - " + Global.exercicio);
        else if (mes1 == 4) parametros.put ("exercicio", "2º TRIMESTRE - " + Global.exercicio);
        else if (mes1 == 7) parametros.put ("exercicio", "3º TRIMESTRE - " + Global.exercicio);
        else if (mes1 == 10) parametros.put ("exercicio", "4º TRIMESTRE - " + Global.exercicio);
        parametros.put ("municipio", nome_orgao);
        parametros.put ("estado", estado);
        if (brasao_bytes != null) parametros.put ("logo", brasao.getImage());
        parametros.put ("orgao", nome_orgao);
        parametros.put ("empresa", Global.getRodape());
        parametros.put ("usuario_data", usuario_data);
        // Publication layout only. sql now holds this EXERCICIO query, so this query, not the
        // header query, becomes the report's data source further down.
        if (publica)
        {
            sql = "SELECT ASSINATURA3, CONTADOR, CARGO_CONTADOR, SEC_EDUCACAO, CARGO_SEC_EDUCACAO, PRES_EDUCACAO, CARGO_PRES_EDUCACAO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
            qry = acesso.getQuery (sql);
            try
            {
                // Any exception stops the puts where it occurs and is only logged, so vlPublicacao
                // and the later signature keys may be missing from the map.
                qry.next();
                parametros.put ("vlPublicacao", vlPublica);
                parametros.put ("prefeito", qry.getString (1));
                parametros.put ("contador", qry.getString (2));
                parametros.put ("cargoContador", qry.getString (3));
                parametros.put ("secretarioE", qry.getString (4));
                parametros.put ("cargoSecretarioE", qry.getString (5));
                parametros.put ("presidenteE", qry.getString (6));
                parametros.put ("cargoPresidenteE", qry.getString (7));
            }
            catch (Exception e)
            {
                System.out.println ("Falha ao obter assinaturas. " + e);
            }
            fechar (qry);
        }
        if (brasao_bytes != null) parametros.put ("img", gif_data);

        // The C column uses budgeted revenue from getPrevisaoReceita, which already excludes
        // records whose grandparent code starts with 95 or 97. vl_1 covers codes whose first four
        // digits are 1112 or 1113.
        double vl_1 = getPrevisaoReceita ("and substring(r.ID_RECEITA from 1 for 4) in ('1112', '1113')");
        double vl_2 = 0.00;
        // The 1990 group with fh.ensino = 25 counts only from year 2015 on; for earlier years vl_2
        // holds just the six-digit group added next.
        if (Global.exercicio >= 2015)
        {
            vl_2 += getPrevisaoReceita ("and substring(r.ID_RECEITA from 1 for 4) in ('1990') and fh.ensino = 25");
        }
        vl_2 += getPrevisaoReceita ("and substring(r.ID_RECEITA from 1 for 6) in ('193111', '193112', '193113')");
        // Prefixes 1913 and 1911, leaving out codes whose fifth and sixth digits are 35, 98 or 99.
        double vl_3 = getPrevisaoReceita ("and substring(r.ID_RECEITA from 1 for 4) in ('1913', '1911') \n" +
                                          "and substring(r.ID_RECEITA from 5 for 2) not in ('35', '98', '99')");
        // C4 is the sum of the three groups above; for example vl_1 = 1000, vl_2 = 200 and vl_3 =
        // 50 give 1250.
        parametros.put ("C4", vl_1 + vl_2 + vl_3);

        // Codes starting 1721 whose fifth and sixth digits are 01 or 36.
        double vl_4 = getPrevisaoReceita ("and substring(r.ID_RECEITA from 1 for 4) = '1721' \n" +
                                          "and substring(r.ID_RECEITA from 5 for 2) in ('01', '36') ");
        parametros.put ("C5", vl_4);

        // Code 172201, except where the seventh and eighth digits are 13 or 99.
        double vl_5 = getPrevisaoReceita ("and substring(r.ID_RECEITA from 1 for 6) = '172201' and substring(r.ID_RECEITA from 7 for 2) not in ('13', '99')");
        parametros.put ("C6", vl_5);

        // C7 = C4 + C5 + C6, added again from the five component values.
        parametros.put ("C7", vl_1 + vl_2 + vl_3 + vl_4 + vl_5);

        // D4
        double vl_6 = getReceita ("\n and substring(s.ID_RECEITA from 1 for 4) in ('1112', '1113')");
        // The D column uses revenue postings in the period from getReceita, filtered on the parent
        // record s. vl_7 combines the 193111–193113 group with 199099 codes whose text from
        // position seven is 51, 52, 57, 58 or 59.
        double vl_7 = getReceita ("and (substring(s.ID_RECEITA from 1 for 6) in ('193111', '193112', '193113')\n" +
                                  "or (substring(s.ID_RECEITA from 1 for 6) in ('199099')\n" +
                                  "and substring(s.ID_RECEITA from 7 for 9) in ('51', '52', '57', '58', '59')))");
        // Same code filter as vl_3, but applied to the parent code s.
        double vl_8 = getReceita ("\n and substring(s.ID_RECEITA from 1 for 4) in ('1913', '1911') \n" +
                                  " and substring(s.ID_RECEITA from 5 for 2) not in ('35', '98', '99')"); // fim da D4

        // Postings under codes beginning 1990995 come from their own query and are added to D4, D7
        // and D9.
        double vl_1990 = getReceita1990();
        // For example, vl_6 = 900, vl_7 = 150, vl_8 = 40 and vl_1990 = 10 give D4 = 1100.
        parametros.put ("D4", vl_6 + vl_7 + vl_8 + vl_1990);

        // D5
        double vl_9 = getReceita ("and substring(a.ID_RECEITA from 1 for 6) in ('172101', '172136')");
        // D5 filters on the grandparent code a, so postings anywhere below 172101 or 172136 count.
        parametros.put ("D5", vl_9);

        // D6
        double vl_10 = getReceita ("\nand ( substring(a.ID_RECEITA from 1 for 6) = '172201' \nor  (substring(a.ID_RECEITA from 1 for 2) = '92' and substring(s.ID_RECEITA from 1 for 6) = '172201') ) \nand substring(r.ID_RECEITA from 7 for 2) not in ('13', '99')");
        // D6 takes postings whose grandparent is 172201, or whose grandparent starts with 92 and
        // whose parent is 172201. Both branches then drop r codes whose seventh and eighth digits
        // are 13 or 99.
        parametros.put ("D6", vl_10);

        // D7 repeats D4 + D5 + D6 from the component values, vl_1990 included.
        parametros.put ("D7", vl_6 + vl_7 + vl_8 + vl_9 + vl_10 + vl_1990);

        // C8
        double vl_11 = getPrevisaoRedutor ("\nand substring(d.ID_RECEITA from 1 for 4) = '1721' and substring(d.ID_RECEITA from 5 for 2) in ('01', '36')");
        // C8 comes from getPrevisaoRedutor, which keeps only records whose grandparent code starts
        // with 95 or 97 and negates the budget sum. vl_11 and vl_12 use the same code filters as
        // vl_4 and vl_5.
        double vl_12 = getPrevisaoRedutor ("\nand substring(d.ID_RECEITA from 1 for 6) = '172201' and substring(d.ID_RECEITA from 7 for 2) not in ('13', '99')");
        // C9, put just below, is C7 minus C8; for example C7 = 1250 and C8 = 100 give 1150.
        parametros.put ("C8", vl_11 + vl_12);

        // C9
        parametros.put ("C9", vl_1 + vl_2 + vl_3 + vl_4 + vl_5 - (vl_11 + vl_12));

        // D8
        double vl_13 = getRedutor ("\n and substring(r.ID_RECEITA from 1 for 6) = '172201'\n and substring(r.ID_RECEITA from 7 for 2) not in ('13', '99')");
        // D8 comes from getRedutor, which keeps postings whose great-grandparent starts with 95 or
        // 97 and returns the sum negated. vl_13 and vl_14 mirror the vl_5 and vl_4 filters.
        double vl_14 = getRedutor (
            "and substring(r.ID_RECEITA from 1 for 4) = '1721'\n" +
            "and substring(r.ID_RECEITA from 5 for 2) in ('01', '36')");
        // F7 is kept in its own variable because the E26, G99 and I26 rules below compare spending
        // against it.
        double F7 = vl_13 + vl_14;
        // D9, put just below, is D7 minus D8 written out from its parts, vl_1990 included.
        parametros.put ("D8", F7);

        // D9
        parametros.put ("D9", vl_6 + vl_7 + vl_8 + vl_9 + vl_10 - (vl_13 + vl_14) + vl_1990);

        //===========================================================================================================
        // C10
        double vl_orcada = getPrevisao ("\n" +
                                        "and substring(fh.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n" +
                                        "and (substring(fh.ID_APLICACAO from 3 for 3) in ('200', '220', '221') \n" +
                                        "or substring(fh.ID_APLICACAO from 3 for 7) in ('2210000')) \n" +
                                        "and substring(fu.ID_FUNCAO from 1 for 2) = '12' \n" +
                                        "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '366')\n" +
                                        "and substring(fh.ID_APLICACAO from 1 for 2) in ('01', '03', '04') ");
        // C10 is the original budget plus credits for expense records with function prefix 12,
        // sub-function 361 or 366, application prefix 01, 03 or 04, and application digits 200,
        // 220, 221 or 2210000.
        parametros.put ("C10", vl_orcada);

        // C11
        vl_orcada = getPrevisao ("\n" +
                                 "and substring(fu.ID_FUNCAO from 1 for 2) = '12' and substring(su.ID_FUNCAO from 1 for 3) in ('365', '367', '122') \n" +
                                 "and (substring(fh.ID_APLICACAO from 3 for 3) in ('200', '210', '211', '240', '241') \n" +
                                 "or substring(fh.ID_APLICACAO from 3 for 7) in ('2410000', '2110000')) \n" +
                                 "and substring(fh.ID_APLICACAO from 1 for 2) in ('01', '03', '04') ");
        // C11 uses sub-functions 365, 367 and 122 and application digits 200, 210, 211, 240, 241,
        // 2410000 or 2110000.
        parametros.put ("C11", vl_orcada);

        // C12
        parametros.put ("C12", vl_11 + vl_12);

        //===========================================================================================================
        // E10
        double total = getEmpenhada ("\n" +
                                      "and substring(fh.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n" +
                                      "and (substring(fh.ID_APLICACAO from 3 for 3) in ('200', '220', '221') \n" +
                                      "or substring(fh.ID_APLICACAO from 3 for 7) in ('2210000')) \n" +
                                      "and substring(fu.ID_FUNCAO from 1 for 2) = '12'\n" +
                                      "and substring(su.ID_FUNCAO from 1 for 3) in ('122', '361', '366', '367') ");
        // E10 is committed spending with the C10 application filter, but over sub-functions 122,
        // 361, 366 and 367.
        parametros.put ("E10", total);

        // E11
        total = getEmpenhada ("\n" +
                                       "and substring(fh.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n" +
                                       "and substring(fu.ID_FUNCAO from 1 for 2) = '12'\n" +
                                       "and (substring(fh.ID_APLICACAO from 3 for 3) in ('200', '210', '211', '240', '241') \n" +
                                       "or substring(fh.ID_APLICACAO from 3 for 7) in ('2410000', '2110000')) \n" +
                                       "and substring(su.ID_FUNCAO from 1 for 3) in ('122', '365', '366', '367') ");
        // E11 uses the C11 application codes over sub-functions 122, 365, 366 and 367.
        parametros.put ("E11", total);

        // E12
        parametros.put ("E12", vl_13 + vl_14);

        //===========================================================================================================
        // G10
        total = getLiquidada ("\n" +
                              "and substring(fh.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n" +
                              "and (substring(fh.ID_APLICACAO from 3 for 3) in ('200', '220', '221') \n" +
                              "or substring(fh.ID_APLICACAO from 3 for 7) in ('2210000')) \n" +
                              "and substring(fu.ID_FUNCAO from 1 for 2) = '12'\n" +
                              "and substring(su.ID_FUNCAO from 1 for 3) in ('122', '361', '366', '367') ");
        // G10 applies the E10 filter to liquidations instead of commitments.
        parametros.put ("G10", total);

        // G11
        total = getLiquidada ("\n" +
                              "and substring(fh.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n" +
                              "and substring(fu.ID_FUNCAO from 1 for 2) = '12'\n" +
                              "and (substring(fh.ID_APLICACAO from 3 for 3) in ('200', '210', '211', '240', '241') \n" +
                              "or substring(fh.ID_APLICACAO from 3 for 7) in ('2410000', '2110000')) \n" +
                              "and substring(su.ID_FUNCAO from 1 for 3) in ('122', '365', '366', '367') ");
        // G11 applies the E11 filter to liquidations.
        parametros.put ("G11", total);

        // G12
        parametros.put ("G12", vl_13 + vl_14);

        //===========================================================================================================
        // I10
        total = getPagaDiario ("\n" +
                               "and substring(fh.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n" +
                               "and (substring(fh.ID_APLICACAO from 3 for 3) in ('200', '220', '221') \n" +
                               "or substring(fh.ID_APLICACAO from 3 for 7) in ('2210000')) \n" +
                               "and substring(fu.ID_FUNCAO from 1 for 2) = '12'\n" +
                               "and substring(su.ID_FUNCAO from 1 for 3) in ('122', '361', '366', '367') ");
        // I10 is a net paid figure from the journal, credits minus debits on account 622130400,
        // using the E10 filter.
        parametros.put ("I10", total);

        // I11
        total = getPagaDiario ("\n" +
                               "and substring(fh.ID_APLICACAO from 1 for 2) in ('01', '03', '04') \n" +
                               "and substring(fu.ID_FUNCAO from 1 for 2) = '12'\n" +
                               "and (substring(fh.ID_APLICACAO from 3 for 3) in ('200', '210', '211', '240', '241') \n" +
                               "or substring(fh.ID_APLICACAO from 3 for 7) in ('2410000', '2110000')) \n" +
                               "and substring(su.ID_FUNCAO from 1 for 3) in ('122', '365', '366', '367') ");
        // I11 applies the E11 filter to the same journal net.
        parametros.put ("I11", total);

        // I12
        parametros.put ("I12", vl_13 + vl_14);

        //===========================================================================================================
        // E14
        total = getReceita ("\n" +
                          "and substring(fh.ID_APLICACAO from 1 for 5) in ('01221', '03221', '04221') \n" +
                          "and substring(r.ID_RECEITA from 1 for 8) in ('13250105', '13210105')");
        // Revenue postings of codes 13250105 or 13210105 on revenue records with application
        // prefix 01221, 03221 or 04221; here fh is the revenue record joined inside getReceita.
        parametros.put ("E14", total);

        // G14
        total = getReceita ("\n" +
                          "and substring(fh.ID_APLICACAO from 1 for 5) in ('01221', '03221', '04221') \n" +
                          "and substring(r.ID_RECEITA from 1 for 8) in ('13250105', '13210105')");
        // Same filter and period as E14, so G14 receives the same total.
        parametros.put ("G14", total);

        // I14
        total = getReceita ("\n" +
                          "and substring(fh.ID_APLICACAO from 1 for 5) in ('01221', '03221', '04221') \n" +
                          "and substring(r.ID_RECEITA from 1 for 8) in ('13250105', '13210105')");
        // Same query again, so I14 equals E14 and G14.
        parametros.put ("I14", total);

        // E15
        total = getReceita ("\n" +
                          "and (substring(fh.ID_APLICACAO from 1 for 5) in ('01211', '03211', '04211') \n" +
                          "or substring(fh.ID_APLICACAO from 1 for 5) in ('01241', '03241', '04241')) \n" +
                          "and substring(r.ID_RECEITA from 1 for 8) in ('13250105', '13210105')");
        // E15 uses the same revenue codes on application prefixes ending in 211 or 241 under 01,
        // 03 or 04.
        parametros.put ("E15", total);

        // G15
        total = getReceita ("\n" +
                          "and (substring(fh.ID_APLICACAO from 1 for 5) in ('01211', '03211', '04211') \n" +
                          "or substring(fh.ID_APLICACAO from 1 for 5) in ('01241', '03241', '04241')) \n" +
                          "and substring(r.ID_RECEITA from 1 for 8) in ('13250105', '13210105')");
        // Same query as E15, so the values match.
        parametros.put ("G15", total);

        // I15
        total = getReceita ("\n" +
                          "and (substring(fh.ID_APLICACAO from 1 for 5) in ('01211', '03211', '04211') \n" +
                          "or substring(fh.ID_APLICACAO from 1 for 5) in ('01241', '03241', '04241')) \n" +
                          "and substring(r.ID_RECEITA from 1 for 8) in ('13250105', '13210105')");
        // Same query as E15 and G15.
        parametros.put ("I15", total);

        //===========================================================================================================
        // E26
        double D17 = 0.00;
        // D17 and F17 hold the candidate balance for each cell and are reset between cells. E9 and
        // F9 record which side of vl_retido E7 falls on, and at most one of them becomes positive.
        double E17 = 0.00;
        double F17 = 0.00;
        double G17 = 0.00;
        double E9 = 0.00;   // super
        double F9 = 0.00;   // deficit

        // vl_retido is the negated sum of postings under codes 172101, 172136 or 172201 whose
        // great-grandparent starts with 95 or 97.
        double vl_retido = getReceita ("\nand substring(ru.ID_RECEITA from 1 for 2) in ('95', '97') and substring(r.ID_RECEITA from 1 for 6) in ('172101', '172136', '172201') ") * -1;
        // E7 sums postings under 172401 or 172402 on application prefix 02 or 05, leaving out
        // great-grandparents 95 and 97.
        double E7 = getReceita ("\nand substring(ru.ID_RECEITA from 1 for 2) not in ('95', '97') \n" +
                                      "and substring(fh.ID_APLICACAO from 1 for 2) in ('02', '05') and substring(r.ID_RECEITA from 1 for 6) in ('172401', '172402') ");
        // Example: E7 = 500 and vl_retido = 420 give E9 = 80 and F9 = 0. Equal values leave both
        // at zero, and then none of E26, G99 or I26 is put.
        if (E7 > vl_retido) E9 = E7 - vl_retido;
        else F9 = vl_retido - E7;

        // First part of E17: commitments on application 02261 or 05261, sub-functions 361, 365,
        // 366 or 367. It is further limited to expense codes whose second character is 1 and whose
        // fifth and sixth characters are not 91.
        E17 = getEmpenhada ("\n" +
                              "and substring(fh.ID_APLICACAO from 1 for 5) in ('02261', '05261') \n" +
                              "and substring(fu.ID_FUNCAO from 1 for 2) = 12 \n" +
                              "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') \n" +
                              "and substring(de.ID_DESPESA from 2 for 1) = '1' \n" +
                              "and substring(de.ID_DESPESA from 5 for 2) <> '91' ");
        // The other application codes are added without the expense-code conditions.
        E17 += getEmpenhada ("\n" +
                              "and substring(fh.ID_APLICACAO from 1 for 5) in ('02260', '02262', '02263', '05260', '05262', '05263') \n" +
                              "and substring(fu.ID_FUNCAO from 1 for 2) = 12 \n" +
                              "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') ");
        // With E9 positive, E26 is F7 minus E17 when F7 is larger, else 0. With F9 positive, it is
        // E7 minus E17 when E7 is larger, else 0. Example: F9 > 0, E7 = 500 and E17 = 350 give E26
        // = 150.
        if (E9 > 0)
        {
            if (F7 > E17)
            {
                F17 = F7 - E17;
                parametros.put ("E26", D17 + F17);
            }
            else parametros.put ("E26", D17);
        }
        else if (F9 > 0)
        {
            if (E7 > E17)
            {
                D17 = E7 - E17;
                parametros.put ("E26", D17 + F17);
            }
            else parametros.put ("E26", D17);
        }
        // G99
        D17 = 0.00;
        // G99 repeats the E26 rule with liquidated amounts, so both candidates are zeroed first to
        // drop values left over from E26.
        F17 = 0.00;
        // Unlike the first part of E17, this liquidation sum has no expense-code condition.
        G17 = getLiquidada ("\n" +
                              "and substring(fh.ID_APLICACAO from 1 for 5) in ('02261', '05261') \n" +
                              "and substring(fu.ID_FUNCAO from 1 for 2) = 12 \n" +
                              "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') ");
        G17 += getLiquidada ("\n" +
                              "and substring(fh.ID_APLICACAO from 1 for 5) in ('02260', '02262', '02263', '05260', '05262', '05263') \n" +
                              "and substring(fu.ID_FUNCAO from 1 for 2) = 12 \n" +
                              "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') ");
        // The put runs in both inner outcomes, so G99 is 0 whenever G17 reaches the value it is
        // compared with.
        if (E9 > 0)
        {
            if (F7 > G17) F17 = F7 - G17;
            parametros.put ("G99", D17 + F17);
        }
        else if (F9 > 0)
        {
            if (E7 > G17) D17 = E7 - G17;
            parametros.put ("G99", D17 + F17);
        }

        //===========================================================================================================
        // I26

        double I17 = getPaga ("\n" +
                              "and substring(fh.ID_APLICACAO from 1 for 5) in ('02261', '05261') \n" +
                              "and substring(fu.ID_FUNCAO from 1 for 2) = 12 \n" +
                              "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') ");
        // I17 takes paid amounts from the payments table through getPaga, not from the journal
        // used for I10 and I11.
        I17 += getPaga ("\n" +
                              "and substring(fh.ID_APLICACAO from 1 for 5) in ('02260', '02262', '02263', '05260', '05262', '05263') \n" +
                              "and substring(fu.ID_FUNCAO from 1 for 2) = 12 \n" +
                              "and substring(su.ID_FUNCAO from 1 for 3) in ('361', '365', '366', '367') ");
        // Same rule as E26 with paid amounts, e.g. E9 > 0, F7 = 300 and I17 = 120 give I26 = 180.
        if (E9 > 0)
        {
            if (F7 > I17) parametros.put ("I26", F7 - I17);
            else parametros.put ("I26", new Double (0));
        }
        else if (F9 > 0)
        {
            if (E7 > I17) parametros.put ("I26", E7 - I17);
            else parametros.put ("I26", new Double (0));
        }

        //===========================================================================================================
        qry = acesso.getQuery (sql);
        // The query run just above re-executes whichever statement sql last held, the header query
        // or the EXERCICIO query, and its rows become the report's data source.
        JasperPrint impressao = null;
        try
        {
            JRResultSetDataSource jrRS = new JRResultSetDataSource (qry);
            String camiho = "/rpt/recurso_proprio.jasper";
            // The publication template is chosen when publica is true; both are read from the
            // classpath.
            if (publica) camiho = "/rpt/recurso_proprio_publica.jasper";
            impressao = JasperFillManager.fillReport (getClass().getResourceAsStream(camiho), parametros, jrRS);

            if (ver_tela)
            {
                // Passing false keeps the viewer from exiting the application when it is closed.
                JasperViewer viewer = new JasperViewer (impressao, false);
                viewer.setVisible (true);
            }
            else
            {
                // The progress dialog is hidden before printing; the false argument prints without
                // showing a print dialog.
                progress.setVisible (false);
                JasperPrintManager.printReport (impressao, false);
            }
        }
        catch (Exception e)
        {
            // Any failure while filling or output is reported in a dialog and printed to the
            // console.
            JOptionPane.showMessageDialog (null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println ("Falha ao gerar relatorio. " + e);
        }
        // Closing happens after the fill, because JRResultSetDataSource reads rows from the open
        // result set.
        fechar (qry);

        // Disposed on every path, including after a failed fill.
        progress.dispose();
    }

    /**
     * Closes a result set and the statement that produced it. Null input is ignored, and failures
     * are only logged so the caller carries on.
     */
    private void fechar (ResultSet rs)
    {
        if (rs == null) return;
        try
        {
            // The statement is fetched before the result set is closed, since a closed result set
            // cannot be asked for it.
            Statement st = rs.getStatement();
            rs.close();
            if (st != null) st.close();
        }
        catch (Exception e)
        {
            System.out.println ("Falha ao fechar consulta. " + e);
        }
    }

    /**
     * Sums revenue postings under codes beginning 1990995 for the current body and year,
     * restricted to the report period.
     */
    private double getReceita1990()
    {
        String condicao = "";
        String sql = "select sum(l.VALOR)  from CONTABIL_LANCTO_RECEITA l\n" +
	                     "left join CONTABIL_FICHA_RECEITA fh on fh.id_ficha = l.id_ficha and fh.ID_ORGAO = l.ID_ORGAO and fh.ID_EXERCICIO = l.ID_EXERCICIO\n" +
                       "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = fh.ID_REGRECEITA\n" +
                       "where l.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                       "\nand l.ID_EXERCICIO = " + Global.exercicio +
                       "\nand r.id_receita like '1990995%'\n";
        // mes1 = 1 limits to months 1 to 3, while 4, 7 and 10 run cumulatively from January; for
        // example mes1 = 7 covers months 1 through 9.
        if (mensal) condicao += " AND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        else if (mes1 == 1) condicao += " and extract(month from l.DATA) between 1 AND 3";
        else if (mes1 == 4) condicao += " and extract(month from l.DATA) <= 6";
        else if (mes1 == 7) condicao += " and extract(month from l.DATA) <= 9";
        else if (mes1 == 10) condicao += " and extract(month from l.DATA) <= 12";
        // The SUM query returns a single row; its only column is read from row 0 and converted by
        // Util.extrairDouble.
        Vector qry = acesso.getVector (sql + condicao);
        Object[] lin = (Object[]) qry.get (0);
        return Util.extrairDouble (lin [0]);
    }

    /**
     * Returns the original budget plus credits for the expense records the caller's filter
     * selects.
     */
    private double getPrevisao (String condicao)
    {
        // obendo orçado original
        String sql = "select sum(fh.VL_ORCADA) from CONTABIL_FICHA_DESPESA fh\n" +
                     "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = fh.ID_REGDESPESA\n" +
                     "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n" +
                     "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n" +
                     "where fh.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                     "\nand fh.ID_EXERCICIO = " + Global.exercicio + condicao;
        // The budget query gets the caller's filter but no period filter, so the whole year's
        // original budget counts.
        Vector qry = acesso.getVector (sql);
        Object lin [] = (Object[]) qry.get (0);
        double vl_orcado = Util.extrairDouble (lin [0]);

        // calculando o total de movimentos
        if (mensal) condicao += "\nAND cr.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        else if (mes1 == 1) condicao += " and extract(month from cr.DATA) between 1 AND 3";
        else if (mes1 == 4) condicao += " and extract(month from cr.DATA) <= 6";
        else if (mes1 == 7) condicao += " and extract(month from cr.DATA) <= 9";
        else if (mes1 == 10) condicao += " and extract(month from cr.DATA) <= 12";
        // The credit query shares the same joins and filter, plus the period on cr.DATA appended
        // to condicao above.
        sql = "select sum(cr.VALOR) \n" +
              "from CONTABIL_CREDITO cr\n" +
              "inner join CONTABIL_FICHA_DESPESA fh on cr.ID_FICHA = fh.ID_FICHA and cr.ID_ORGAO = fh.ID_ORGAO and cr.ID_EXERCICIO = fh.ID_EXERCICIO\n" +
              "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = fh.ID_REGDESPESA\n" +
              "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n" +
              "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n" +
              "where fh.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
              "\nand fh.ID_EXERCICIO = " + Global.exercicio + condicao;
        qry = acesso.getVector (sql);
        lin = (Object[]) qry.get (0);
        double vl_movimento = Util.extrairDouble (lin [0]);

        // The combined figure is printed to the console, formatted by Util.parseSqlToBrFloat.
        System.out.println (Util.parseSqlToBrFloat (Double.valueOf (vl_orcado + vl_movimento)));
        return vl_orcado + vl_movimento;
    }

    /**
     * Budgeted revenue for the year with no period filter. Records whose grandparent code starts
     * with 95 or 97 are excluded before the caller's condition is applied.
     */
    private double getPrevisaoReceita (String condicao)
    {
        String sql = "select sum(FH.VL_ORCADA) from CONTABIL_FICHA_RECEITA FH\n" +
                     "inner join CONTABIL_RECEITA r ON r.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA s on s.ID_REGRECEITA = r.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA a on a.ID_REGRECEITA = s.ID_PARENTE\n" +
                     "where fh.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                     "\nand fh.ID_EXERCICIO = " + Global.exercicio +
                     "\nand substring(a.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97') " + condicao;
        Vector qry = acesso.getVector (sql);
        Object lin [] = (Object[]) qry.get (0);
        return Util.extrairDouble (lin [0]);
    }

    /**
     * Sums commitments of type EMO or EOA in the period, restricted further by the caller's
     * where_sql.
     */
    private double getEmpenhada (String where_sql)
    {
        double resultado = 0.00;
        String condicao = "";
        if (mensal) condicao = "\nAND e.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        else if (mes1 == 1) condicao = " and extract(month from e.DATA) between 1 AND 3";
        else if (mes1 == 4) condicao = " and extract(month from e.DATA) <= 6";
        else if (mes1 == 7) condicao = " and extract(month from e.DATA) <= 9";
        else if (mes1 == 10) condicao = " and extract(month from e.DATA) <= 12";
        // The left joins keep commitments without a matching expense record. Caller filters on fh,
        // su or fu still drop such rows, because comparisons on null columns are not true.
        String sql = "select sum(e.VALOR) from CONTABIL_EMPENHO e\n" +
		                 "left join CONTABIL_FICHA_DESPESA fh on fh.id_ficha = e.id_ficha and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n" +
		                 "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = fh.ID_REGDESPESA\n" +
		                 "left join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n" +
		                 "left join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n" +
		                 "where e.TIPO_DESPESA in ('EMO', 'EOA')\n" +
		                 "and e.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                     "\nand e.ID_EXERCICIO = " + Global.exercicio + "\n" + condicao + where_sql;
        Vector qry = acesso.getVector (sql);
        Object lin [] = (Object[]) qry.get (0);
        resultado = Util.extrairDouble (lin [0]);
        return resultado;
    }

    /**
     * Sums liquidations in the period, for commitments of type EMO, EOA, SEO or SOA, joined
     * through the commitment to its expense record and function.
     */
    private double getLiquidada (String where_sql)
    {
        double resultado = 0.00;
        String condicao = "";
        if (mensal) condicao = "\nAND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        else if (mes1 == 1) condicao = " and extract(month from l.DATA) between 1 AND 3";
        else if (mes1 == 4) condicao = " and extract(month from l.DATA) <= 6";
        else if (mes1 == 7) condicao = " and extract(month from l.DATA) <= 9";
        else if (mes1 == 10) condicao = " and extract(month from l.DATA) <= 12";
        // Inner joins mean a liquidation counts only if its commitment, expense record,
        // sub-function and parent function all exist.
        String sql = "select sum(l.VALOR) \n" +
		                 "from CONTABIL_LIQUIDACAO l\n" +
		                 "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n" +
		                 "inner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n" +
		                 "inner join CONTABIL_DESPESA de on de.ID_REGDESPESA = fh.ID_REGDESPESA\n" +
		                 "inner join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n" +
		                 "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n" +
		                 "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n" +
		                 "and e.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                         "\nand e.ID_EXERCICIO = " + Global.exercicio + "\n" + condicao + where_sql;
        Vector qry = acesso.getVector (sql);
        Object lin [] = (Object[]) qry.get (0);
        resultado = Util.extrairDouble (lin [0]);
        return resultado;
    }

    /**
     * Sums payments in the period over the same commitment types and joins as getLiquidada.
     */
    private double getPaga (String where_sql)
    {
        double resultado = 0.00;
        String condicao = "";
        if (mensal) condicao = "\nAND p.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        else if (mes1 == 1) condicao = " and extract(month from p.DATA) between 1 AND 3";
        else if (mes1 == 4) condicao = " and extract(month from p.DATA) <= 6";
        else if (mes1 == 7) condicao = " and extract(month from p.DATA) <= 9";
        else if (mes1 == 10) condicao = " and extract(month from p.DATA) <= 12";
        String sql = "select sum(p.VALOR) \n" +
                     "from CONTABIL_PAGAMENTO p\n" +
                     "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO\n" +
                     "inner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n" +
                     "inner join CONTABIL_DESPESA de on de.ID_REGDESPESA = fh.ID_REGDESPESA\n" +
                     "inner join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n" +
                     "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n" +
                     "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n" +
                     "and e.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                           "\nand e.ID_EXERCICIO = " + Global.exercicio + "\n" + condicao + where_sql;
        Vector qry = acesso.getVector (sql);
        Object lin [] = (Object[]) qry.get (0);
        resultado = Util.extrairDouble (lin [0]);
        return resultado;
    }

    /**
     * Net movement on journal account 622130400 for matching commitments: the sum of entries
     * crediting the account minus the sum of entries debiting it.
     */
    private double getPagaDiario (String where_sql)
    {
        double credito = 0.00;
        double debito = 0.00;
        String condicao = "";
        if (mensal) condicao = "\nAND d.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        else if (mes1 == 1) condicao = " and extract(month from d.DATA) between 1 AND 3";
        else if (mes1 == 4) condicao = " and extract(month from d.DATA) <= 6";
        else if (mes1 == 7) condicao = " and extract(month from d.DATA) <= 9";
        else if (mes1 == 10) condicao = " and extract(month from d.DATA) <= 12";
        // Credit side: journal entries whose credited account is 622130400.
        String sql = "select sum(d.VALOR) \n" +
                     "from CONTABIL_DIARIO d\n" +
                     "inner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = d.ID_CREDORA\n" +
                     "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n" +
                     "inner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n" +
                     "inner join CONTABIL_DESPESA de on de.ID_REGDESPESA = fh.ID_REGDESPESA\n" +
                     "inner join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n" +
                     "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n" +
                     "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n" +
                     "and d.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                           "\nand d.ID_EXERCICIO = " + Global.exercicio +
                        "\nand pc.ID_PLANO = '622130400'" +
                           "\n" + condicao + where_sql;
        Vector qry = acesso.getVector (sql);
        Object lin [] = (Object[]) qry.get (0);
        credito = Util.extrairDouble (lin [0]);

        // Debit side: the same filters, matched on the debited account instead.
        sql = "select sum(d.VALOR) \n" +
              "from CONTABIL_DIARIO d\n" +
              "inner join CONTABIL_PLANO_CONTA pd on pd.ID_REGPLANO = d.ID_DEVEDORA\n" +
              "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n" +
              "inner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO\n" +
              "inner join CONTABIL_DESPESA de on de.ID_REGDESPESA = fh.ID_REGDESPESA\n" +
              "inner join CONTABIL_FUNCAO su on su.ID_REGFUNCAO = fh.ID_REGFUNCAO\n" +
              "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = su.ID_PARENTE\n" +
              "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n" +
              "and d.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                        "\nand d.ID_EXERCICIO = " + Global.exercicio +
                        "\nand pd.ID_PLANO = '622130400'" +
                        "\n" + condicao + where_sql;
        qry = acesso.getVector (sql);
        lin = (Object[]) qry.get (0);
        debito = Util.extrairDouble (lin [0]);
        // Example: 900 credited and 100 debited return 800.
        return credito - debito;
    }

    /**
     * Sums revenue postings in the period. Here mes1 = 1 uses months up to 3 rather than a between
     * range, which selects the same months.
     */
    private double getReceita (String where_sql)
    {
        double resultado = 0.00;
        String condicao = "";
        if (mensal) condicao = "\nAND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        else if (mes1 == 1) condicao = " and extract(month from l.DATA) <= 3";
        else if (mes1 == 4) condicao = " and extract(month from l.DATA) <= 6";
        else if (mes1 == 7) condicao = " and extract(month from l.DATA) <= 9";
        else if (mes1 == 10) condicao = " and extract(month from l.DATA) <= 12";
        // The inner joins up to ru mean only postings whose revenue code has three ancestor levels
        // are summed. Callers can filter on r, s, a, ru or the revenue record fh.
        String sql = "select sum(l.VALOR) " +
                     "from CONTABIL_LANCTO_RECEITA l\n" +
                     "left join CONTABIL_FICHA_RECEITA fh on fh.id_ficha = l.id_ficha and fh.ID_ORGAO = l.ID_ORGAO and fh.ID_EXERCICIO = l.ID_EXERCICIO\n" +
		                 "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = fh.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA s ON s.ID_REGRECEITA = r.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA a ON a.ID_REGRECEITA = s.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA ru ON ru.ID_REGRECEITA = a.ID_PARENTE\n" +
                     "where l.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                     "\nand l.ID_EXERCICIO = " + Global.exercicio + "\n" + condicao + where_sql;
        Vector qry = acesso.getVector (sql);
        Object lin [] = (Object[]) qry.get (0);
        resultado = Util.extrairDouble (lin [0]);
        return resultado;
    }

    /**
     * Budgeted revenue for the year, with no period filter, limited to records whose grandparent
     * starts with 95 or 97, and negated inside the SQL.
     */
    private double getPrevisaoRedutor (String where_sql)
    {
        String sql = "select sum(FH.VL_ORCADA) * -1 from CONTABIL_FICHA_RECEITA FH \n" +
                     "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n" +
                     "where FH.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                     "\nand FH.ID_EXERCICIO = " + Global.exercicio + where_sql +
                     "\nand substring(a.ID_RECEITA from 1 for 2) in ('95', '97') ";
        Vector qry = acesso.getVector (sql);
        Object lin [] = (Object[]) qry.get (0);
        return Util.extrairDouble (lin [0]);
    }

    /**
     * Revenue postings in the period whose great-grandparent starts with 95 or 97, with the total
     * negated.
     */
    private double getRedutor (String where_sql)
    {
        double resultado = 0.00;
        String condicao = "";
        if (mensal) condicao = "\nAND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        else if (mes1 == 1) condicao = " and extract(month from l.DATA) <= 3";
        else if (mes1 == 4) condicao = " and extract(month from l.DATA) <= 6";
        else if (mes1 == 7) condicao = " and extract(month from l.DATA) <= 9";
        else if (mes1 == 10) condicao = " and extract(month from l.DATA) <= 12";
        String sql = "select sum(l.VALOR) " +
                     "from CONTABIL_LANCTO_RECEITA l\n" +
                     "left join CONTABIL_FICHA_RECEITA fh on fh.id_ficha = l.id_ficha and fh.ID_ORGAO = l.ID_ORGAO and fh.ID_EXERCICIO = l.ID_EXERCICIO\n" +
                     "inner join CONTABIL_RECEITA r on r.ID_REGRECEITA = fh.ID_REGRECEITA\n" +
                     "inner join CONTABIL_RECEITA s ON s.ID_REGRECEITA = r.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA a ON a.ID_REGRECEITA = s.ID_PARENTE\n" +
                     "inner join CONTABIL_RECEITA ru ON ru.ID_REGRECEITA = a.ID_PARENTE\n" +
                     "where l.ID_ORGAO = " + Util.quotarStr (Global.Orgao.id) +
                     "\nand l.ID_EXERCICIO = " + Global.exercicio +
                     "\nand substring(ru.ID_RECEITA from 1 for 2) in ('95', '97') " +
                     "\n" + condicao + where_sql;
        Vector qry = acesso.getVector (sql);
        Object lin [] = (Object[]) qry.get (0);
        resultado = Util.extrairDouble (lin [0]);
        // Example: postings summing to -300 return 300.
        return resultado * -1;
    }
}
