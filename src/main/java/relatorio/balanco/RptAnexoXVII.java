/*
 * Builds a JasperReports balance annex for the selected organs and the year in Global.exercicio,
 * then shows it in a viewer or prints it. Each detail row holds an account's previous value,
 * variations, inscriptions, write-offs and a closing balance, and a separate block of summary
 * parameters runs from r21 to r34. The constructor stores the organ filter and opens a progress
 * dialog. exibirRelatorio then calls getRelatorio, which calls getVariacao and getInscricao for
 * each account, loads the header data, and calls exactly one of restoPagar, restoPagarFranca or
 * restoPagarFranca1. The state the methods share is the where fragment, which goes into every
 * organ IN clause, and the progress dialog: getRelatorio advances it and exibirRelatorio disposes
 * it. Comparing the year with 2013 switches the account prefixes and formulas throughout.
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

/**
 * Each instance serves one run: build it with the dialog, data access, output mode and organ
 * filter, then call exibirRelatorio once.
 */
public class RptAnexoXVII {

    /**
     * Data access used for every query, through newQuery, getVector or getMatrizPura.
     */
    private Acesso acesso;
    /**
     * The constructor creates and shows this dialog, getRelatorio advances it per row, and
     * exibirRelatorio hides it before printing and disposes it at the end.
     */
    private DlgProgresso progress;
    /**
     * SQL fragment placed verbatim inside each IN (...) clause on organ ids, so it must be a valid
     * list such as comma-separated ids; an empty value produces IN () and invalid SQL.
     */
    private String where;
    /**
     * True opens the report in a viewer and false sends it straight to the printer; the
     * constructor overwrites this default, and a null value fails when it is unboxed in
     * exibirRelatorio.
     */
    private Boolean ver_tela = true;

    public RptAnexoXVII(Dialog dlg, Acesso a, Boolean visualizar, String where) {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.where = where;
        // The range stays 0..0 until getRelatorio knows the row count and sets the maximum.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relat\u00f3rio...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once so the label shows before the synchronous queries that follow
        // start running.
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;

        // The detail rows are built first, and this is where the progress bar advances; the
        // getters of each Tabela bean become the report's fields.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // The header data comes from the organ in Global.Orgao, not from the where filter, and
        // only the first row is read.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // Any exception in this block is only logged; each header value keeps whatever was
            // read before it, or null.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);

        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // When there are no crest bytes an empty icon is used and the logo parameter is left out
        // of the map.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text: the user name, " - ", then today's date as returned by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        Date hoje = new Date();
        usuario_data += Util.parseSqlToBrDate(hoje);

        // Adds one line per selected organ: the id masked with "##.##.##", " - ", the name and a
        // newline. There is no ORDER BY, so the line order follows the database.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + where + ")";
        qry = acesso.newQuery(sql);
        String nome_orgao = "";
        try {
            while (qry.next()) {
                nome_orgao += Util.mascarar("##.##.##", qry.getString(1));
                nome_orgao += " - " + qry.getString(2) + "\n";
            }
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // These keys must match the parameter names declared in bal_anexoXVII.jasper.
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        parametros.put("nome_orgao", nome_orgao);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        
        // Signature names and titles come from the EXERCICIO row for the current year; that row is
        // expected to exist, because next() is called without a check.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();

        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");

        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");

        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");

        // adiciona tabela de assinaturas
        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);

        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);

        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);
        
        // Exactly one of the three methods fills the eight keys r21, r22, r23, r24, r31, r32, r33
        // and r34. Before 2013 the choice also depends on the current organ's name equalling the
        // literal below; from 2013 on, restoPagarFranca1 serves every organ.
        if (Global.exercicio < 2013) {
            if (Global.Orgao.nome.equals("MUNIC\u00cdPIO DE FRANCA")){
              restoPagarFranca(parametros);  
            }else{
                restoPagar(parametros);
            }
            
        } else {
            restoPagarFranca1(parametros);
        }

        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        JasperPrint impressao = null;
        InputStream input = null;
        try {
            // Reads the compiled template from the rpt folder on the classpath; a failure to fill,
            // view or print ends in the same error dialog.
            input = this.getClass().getResourceAsStream("/rpt/bal_anexoXVII.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            // The viewer is created with exit-on-close set to false, so closing it does not end
            // the application.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                // Prints without a print dialog; the progress dialog was hidden just before and is
                // disposed only after printing returns.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relat\u00f3rio!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
        // Runs both after success and after a caught failure, and closes the dialog the
        // constructor opened.
        progress.dispose();

    }

    /**
     * Returns one Tabela per account, ordered by plan id. The main query gives each account's
     * summed previous value, and getVariacao plus getInscricao add three queries per account, so n
     * accounts cost 3n + 1 queries.
     */
    public List getRelatorio() {
        String sql = "";
        List lista = new ArrayList();

        String where_sql;

        // Before 2013, accounts whose plan id starts with '211' are listed; from 2013 on, those
        // starting with '21881'.
        if (Global.exercicio < 2013) {
            where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 3) = '211')";
        } else {
            where_sql = "\nAND (SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '21881')";
        }


        // Sums VL_ANTERIOR over the extra fichas of the selected organs and year, leaving out
        // ID_TITULO 1. Only index 0 (plan id), 1 (name) and 3 (the sum) are read; ID_REGPLANO and
        // NATUREZA only take part in the grouping.
        sql = "SELECT P.ID_PLANO, P.NOME, P.ID_REGPLANO, SUM(FH.VL_ANTERIOR), P.NATUREZA "
                + "\nFROM CONTABIL_FICHA_EXTRA FH"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO"
                + "\nWHERE FH.ID_TITULO <> 1 AND FH.ID_EXERCICIO = " + Global.exercicio
                + " AND FH.ID_ORGAO IN (" + where + ")"
                + where_sql
                + "\nGROUP BY P.ID_PLANO, P.NOME, P.ID_REGPLANO, P.NATUREZA"
                + "\nORDER BY P.ID_PLANO";
        System.out.println(sql);
        Vector qry = acesso.getVector(sql);
        // With n rows the bar runs from 0 to n - 1, matching the index i set below; with no rows
        // the maximum is -1, the loop does not run and an empty list is returned.
        progress.setMaxProgress(qry.size() - 1);
        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            // The row label is the plan id masked with "###.##.##.##", a space, then the account
            // name.
            tab.setNome(Util.mascarar("###.##.##.##", Util.extrairStr(itm[0])) + " " + Util.extrairStr(itm[1]));

            double vl_anterior = Util.extrairDouble(itm[3]);
            // The account's variation total goes into the cancellation column val2.
            double vl_cancelar = getVariacao(Util.extrairStr(itm[0]));
            double val[] = new double[2];
            // Index 0 of the result is the receipt total, used as inscription; index 1 is the
            // payment total, used as write-off.
            val = getInscricao(Util.extrairStr(itm[0]));


            tab.setVal1(vl_anterior);
            tab.setVal2(vl_cancelar);

            double vl_inscricao = val[0];
            tab.setVal3(vl_inscricao);

            double vl_baixa = val[1];
            tab.setVal4(vl_baixa);

            // Closing balance is previous plus inscription minus write-off and cancellation, e.g.
            // 1000 + 300 - (200 + 50) = 1050.
            tab.setVal5(vl_anterior + vl_inscricao - (vl_baixa+vl_cancelar));

            lista.add(tab);
        }
        return lista;
    }

    /**
     * Sums the variation values of the selected organs and year whose extra ficha points to the
     * account with plan id id, joining on extra id, organ, year and ficha type.
     */
    public double getVariacao(String id) {
        String sql = "SELECT SUM(VALOR) FROM CONTABIL_VARIACAO V"
                + "\nINNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = V.ID_EXTRA AND FH.ID_ORGAO = V.ID_ORGAO AND FH.ID_EXERCICIO = V.ID_EXERCICIO AND FH.TIPO_FICHA = V.TIPO_FICHA"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO"
                + "\nWHERE V.ID_ORGAO IN (" + where + ")"
                + "\nAND V.ID_EXERCICIO = " + Global.exercicio
                + "\nAND P.ID_PLANO = " + Util.quotarStr(id);
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        // A SUM without GROUP BY returns exactly one row even when nothing matches, so index 0
        // exists; in that case its value is SQL NULL, which is passed on to Util.extrairDouble.
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Returns the variation sum multiplied by -1, so a negative total is reported as positive. An
     * argument of 1 selects extra fichas with ID_TITULO 1, filtered by Global.condVariacao; any
     * other value selects ID_TITULO other than 1, filtered by whereSql1.
     */
    public double getCancelado(int id_titulo) {
        String whereSql1 = "";
        // From 2013 on, whereSql1 also accepts variations whose event account has plan id
        // '631990000'.
        if (Global.exercicio < 2013) {
            whereSql1 = "V.ID_FICHA IN (50, 54)";
        } else {
            whereSql1 = "(p.ID_PLANO IN ( '631990000') or V.ID_FICHA IN (50, 54))";
        }
        // This string is inserted as the start of the WHERE clause, so it must be a complete
        // boolean condition.
        String whereSql2 = Global.condVariacao;

        String sql = "";

        if (id_titulo == 1) {
            sql = "SELECT SUM(V.VALOR) * -1 "
                    + "\nFROM CONTABIL_VARIACAO V "
                    + "\nleft join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO"
                    + "\nleft join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO"
                    + "\nINNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = V.ID_EXTRA AND FH.TIPO_FICHA = V.TIPO_FICHA AND FH.ID_ORGAO = V.ID_ORGAO AND FH.ID_EXERCICIO = V.ID_EXERCICIO"
                    + "\nWHERE " + whereSql2
                    + " AND FH.ID_TITULO = 1"
                    + "\nAND V.ID_ORGAO IN (" + where + ")"
                    + "\nAND V.ID_EXERCICIO = " + Global.exercicio;
        } else {
            // The left joins keep variations that have no matching event; those rows have a null
            // p.ID_PLANO and can pass whereSql1 only through the V.ID_FICHA test.
            sql = "SELECT SUM(V.VALOR) * -1 "
                    + "\nFROM CONTABIL_VARIACAO V "
                    + "\nleft join CONTABIL_EVENTO e on e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO"
                    + "\nleft join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = e.ID_REGPLANO"
                    + "\nINNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = V.ID_EXTRA AND FH.TIPO_FICHA = V.TIPO_FICHA AND FH.ID_ORGAO = V.ID_ORGAO AND FH.ID_EXERCICIO = V.ID_EXERCICIO"
                    + "\nWHERE " + whereSql1
                    + " AND FH.ID_TITULO <> 1"
                    + "\nAND V.ID_ORGAO IN (" + where + ")"
                    + "\nAND V.ID_EXERCICIO = " + Global.exercicio;
        }
        // One aggregate row, as in getVariacao.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Both totals are filtered by the current year, the selected organs and the plan id id_reg.
     */
    public double[] getInscricao(String id_reg) {
        double out[] = new double[2];
        // Receipt postings reach the account through their extra ficha, matched on extra id,
        // organ, year and ficha type.
        String sql = "SELECT SUM(R.VALOR)"
                + "\nFROM CONTABIL_LANCTO_RECEITA R"
                + "\nINNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = R.ID_EXTRA AND FH.ID_ORGAO = R.ID_ORGAO AND FH.ID_EXERCICIO = R.ID_EXERCICIO AND FH.TIPO_FICHA = R.TIPO_FICHA"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = FH.ID_REGPLANO"
                + "\nWHERE R.ID_EXERCICIO = " + Global.exercicio
                + "\nAND R.ID_ORGAO IN (" + where + ")"
                + "\nAND P.ID_PLANO = " + Util.quotarStr(id_reg);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        out[0] = Util.extrairDouble(lin[0]);


        // Payments reach the account through their empenho's extra ficha. Both the payment and the
        // empenho must belong to the current year, and the organ filter is applied to the ficha.
        sql = "SELECT SUM(P.VALOR)"
                + "\nFROM CONTABIL_PAGAMENTO P"
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO"
                + "\nINNER JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = E.ID_EXTRA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.TIPO_FICHA = E.TIPO_FICHA"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA PL ON PL.ID_REGPLANO = FH.ID_REGPLANO"
                + "\nWHERE E.ID_EXERCICIO = " + Global.exercicio
                + "\nAND P.ID_EXERCICIO = " + Global.exercicio
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND PL.ID_PLANO = " + Util.quotarStr(id_reg);
        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        out[1] = Util.extrairDouble(lin[0]);

        return out;
    }

    /**
     * Returns a payment total split by processado. Before 2013 it sums payments; from 2013 on it
     * nets diary postings. restoPagarFranca calls it with true for r24 and with false for r34.
     */
    public double getPagtoResto(boolean processado) {
        String where_sql = "";
        String sql = "";
        Vector qry = null;
        Object[] lin = null;
        double valor = 0.0;
        if (Global.exercicio < 2013) {

            // where_sql ends with the closing parenthesis of the subquery opened in the main
            // statement, so both variants must keep it. True keeps liquidations on application
            // account '212160201'; false keeps all other accounts.
            if (processado) {
                where_sql = "\nand PC.ID_PLANO = '212160201')";
            } else {
                where_sql = "\nand PC.ID_PLANO <> '212160201')";
            }

            // Sums the year's payments for empenhos of types EMR, ERA, SER and SRA in the selected
            // organs. The correlated subquery yields the empenho's own id when a liquidation on a
            // matching account exists and nothing otherwise, so the = works as an existence test.
            sql = "SELECT SUM(P.VALOR)"
                    + "\nFROM CONTABIL_PAGAMENTO P"
                    + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO"
                    + "\nWHERE P.ID_EXERCICIO = " + Global.exercicio
                    + "\nAND E.TIPO_DESPESA IN ('EMR', 'ERA', 'SER', 'SRA') AND E.ID_ORGAO IN (" + where + ")"
                    + "\nand e.id_regempenho = (select distinct l.id_regempenho from CONTABIL_LIQUIDACAO L"
                    + "\ninner join CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = L.ID_APLICACAO"
                    + "\nwhere L.ID_REGEMPENHO = e.ID_REGEMPENHO"
                    + where_sql;
            qry = acesso.getMatrizPura(sql);
            lin = (Object[]) qry.get(0);
            valor = Util.extrairDouble(lin[0]);
        } else {
            // valor = créditos menos débitos no diário das contas 8912102 e 8912203
            String sql_devedor = "SELECT sum(d.VALOR) AS TOTAL\n" +
            "from CONTABIL_DIARIO d\n" +
            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_DEVEDORA\n" +
            "left join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n" +
            "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO\n" +
            "where d.ID_EXERCICIO = " + Global.exercicio + "\n" +
            "and d.ID_ORGAO IN (" + where + ")";

            // Same base as sql_devedor, but joined on the credit-side account of each diary entry.
            String sql_credor = "SELECT sum(d.VALOR) AS TOTAL\n" +
            "from CONTABIL_DIARIO d\n" +
            "join CONTABIL_PLANO_CONTA p on P.ID_REGPLANO = d.ID_CREDORA\n" +
            "left join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = d.ID_REGEMPENHO\n" +
            "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = e.ID_SUBELEMENTO\n" +
            "where d.ID_EXERCICIO = " + Global.exercicio + "\n" +
            "and d.ID_ORGAO IN (" + where + ")";

            // Shared filter: months up to 12, plan ids whose first seven characters are one of the
            // two listed prefixes, and despesa ids with '1' as second character. Because this last
            // test is in WHERE, left-joined rows with no despesa are dropped.
            where_sql = "\nand d.MES <= 12 and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') and substring(de.ID_DESPESA from 2 for 1) = '1'";

            String cmd_sql = sql_devedor + where_sql;

            EddyDataSource.Query qry_total = acesso.newQuery(cmd_sql);
            double valor_891_d = 0;
            if (qry_total.next()) {
                valor_891_d = qry_total.getDouble("TOTAL");
            }

            // Same filter as above, rebuilt for the credit query.
            where_sql = "\nand d.MES <= 12 and substring(p.ID_PLANO from 1 for 7) in ('8912102', '8912203') and substring(de.ID_DESPESA from 2 for 1) = '1'";
            cmd_sql = sql_credor + where_sql;
            qry_total = acesso.newQuery(cmd_sql);
            double valor_891_c = 0;
            if (qry_total.next()) {
                valor_891_c = qry_total.getDouble("TOTAL");
            }
            // Example: credits of 500 and debits of 120 give 380. Both totals start at 0 and stay
            // 0 when next() finds no row.
            valor = valor_891_c - valor_891_d;
        }
        return valor;
    }

    // Inscrição de restos a pagar
    private double getInscricaoResto() {
        // For EMR and SER empenhos of the current year in the selected organs, sums the
        // liquidations dated up to that year and subtracts the payments up to that year. The
        // payment subquery is evaluated once per liquidation row, and COALESCE turns either empty
        // sum into 0.00.
        String sql = "SELECT "
                + "\nCOALESCE( SUM(L.VALOR), 0.00) - COALESCE( SUM((SELECT SUM(P.VALOR)                                                  FROM CONTABIL_PAGAMENTO P WHERE E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                + "\nAND P.ID_EXERCICIO <= " + Global.exercicio + ")), 0.00)"
                + "\nFROM CONTABIL_LIQUIDACAO L"
                + "\nJOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO"
                + "\nWHERE E.TIPO_DESPESA IN ('EMR', 'SER') "
                + "\nAND E.ID_EXERCICIO = " + Global.exercicio
                + "\nAND EXTRACT(YEAR FROM L.DATA) <= " + Global.exercicio
                + "\nAND E.ID_ORGAO IN (" + where + ")";

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    // Inscrição de restos a pagar
    private double getInscri() {
        // Takes the EMR empenhos of the current year whose count of liquidations dated up to that
        // year is 0. It returns their total value minus the sum of two amounts: the liquidations
        // of SER empenhos with the same number, year and organ, and the payments up to the year.
        String sql = "\nSELECT "
                + "\nSUM(E.VALOR) - (COALESCE( SUM((SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L"
                + "\nINNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO"
                + "\nWHERE EE.ID_EMPENHO = E.ID_EMPENHO AND EE.ID_EXERCICIO = E.ID_EXERCICIO AND EE.ID_ORGAO = E.ID_ORGAO "
                + "\nAND EE.TIPO_DESPESA IN ('SER') AND EE.ID_EXERCICIO <= " + Global.exercicio
                + " AND EXTRACT(YEAR FROM L.DATA) <= " + Global.exercicio + ")), 0.00) +"
                + "\nCOALESCE( ( SUM((SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P WHERE E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                + "\nAND P.ID_EXERCICIO <= " + Global.exercicio + "))), 0.00))"
                + "\nFROM CONTABIL_EMPENHO E"
                + "\nWHERE E.ID_ORGAO IN (" + where + ") AND E.TIPO_DESPESA IN ('EMR')"
                + "\nAND E.ID_EXERCICIO = " + Global.exercicio
                + "\nAND (SELECT count(EE.ID_EMPENHO)"
                + "\nFROM CONTABIL_LIQUIDACAO L"
                + "\nINNER JOIN CONTABIL_EMPENHO EE ON EE.ID_REGEMPENHO = L.ID_REGEMPENHO"
                + "\nWHERE EE.ID_EMPENHO = E.ID_EMPENHO"
                + "\nAND EE.ID_EXERCICIO = E.ID_EXERCICIO"
                + "\nAND EE.ID_ORGAO = E.ID_ORGAO AND EE.TIPO_DESPESA IN ('EMR')"
                + "\nAND EE.ID_EXERCICIO <= " + Global.exercicio
                + " AND EXTRACT(YEAR FROM L.DATA) <= " + Global.exercicio + ") = 0";
        // One aggregate row, as in getVariacao.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    //Monta o resto a Pagar
    public void restoPagar(Map param) {
        String sql_where;
        String sql;
        String where_sql = "";

        EddyDataSource.Query qry;

        // Only ledger rows with MES 0 count here; these first two values are credit minus debit.
        where_sql = "\nWHERE R.MES = 0 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")";
        sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL"
                + "\nFROM CONTABIL_RAZAO R"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        // r21 comes from plan prefix '212160201'; r31 comes from '212160202' and '212160203'
        // together.
        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '212160201'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r21", qry.getDouble(1));

        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('212160202','212160203') ";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r31", qry.getDouble(1));


        // From here on, every MES up to 12 counts.
        where_sql = "\nWHERE R.MES <= 12 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")";

        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '212160203'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        // valor dos restos processados (liquidados não pagos) custeio.
        double vl_inscrito_212160203 = qry.getDouble(1);
        // The 212160203 amount moves from r33 to r23, so their sum does not change. Example:
        // getInscricaoResto 800, getInscri 500 and an amount of 100 give r23 = 900 and r33 = 400,
        // still 1300 in total.
        param.put("r23", getInscricaoResto() + vl_inscrito_212160203);
        param.put("r33", getInscri() - vl_inscrito_212160203);

        // Debit-minus-credit totals: r24 comes from '195200100' and r34 from '195200200'.
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL"
                + "\nFROM CONTABIL_RAZAO R"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '195200100'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        double valor_pagto1 = qry.getDouble(1);
        param.put("r24", valor_pagto1);

        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '195200200'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        double valor_pagto2 = qry.getDouble(1);
        param.put("r34", valor_pagto2);

        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL"
                + "\nFROM CONTABIL_RAZAO R"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        // r22 comes from '195920000' and r32 from '195910000', with the same debit-minus-credit
        // sign.
        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '195920000'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        double valor1 = qry.getDouble(1);

        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '195910000'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        double valor2 = qry.getDouble(1);

        param.put("r22", valor1);
        param.put("r32", valor2);
    }

    //Monta o resto a Pagar
    public void restoPagarFranca(Map param) {
        String where_sql = "";
        String sql_where = "";
        String sql = "";
        EddyDataSource.Query qry = null;

        // r22 and r32 are the negated variation totals from getCancelado: the first for ID_TITULO
        // 1, the second for every other title.
        double valor1 = getCancelado(1);
        double valor2 = getCancelado(2);

        param.put("r22", valor1);
        param.put("r32", valor2);

        // r21 and r31 are computed exactly as in restoPagar.
        where_sql = "\nWHERE R.MES = 0 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")";
        sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL"
                + "\nFROM CONTABIL_RAZAO R"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '212160201'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r21", qry.getDouble(1));

        // total de 212160202 e 212160203
        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('212160202','212160203') ";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r31", qry.getDouble(1));


        where_sql = "\nWHERE R.MES <= 12 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")";

        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '212160203'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        // valor dos restos processados (liquidados não pagos) custeio.
        double vl_inscrito_212160203 = qry.getDouble(1);

        // Sums the variation values whose event account starts with '195110000' and whose ficha is
        // 214, over the selected organs and the year.
        sql = "SELECT SUM(v.VALOR) AS TOTAL"
                + "\nFROM CONTABIL_VARIACAO v"
                + "\nINNER JOIN CONTABIL_EVENTO e ON e.ID_FICHA = v.ID_FICHA and e.ID_EXERCICIO = v.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA p ON p.ID_REGPLANO = e.ID_REGPLANO";
        where_sql = "\nWHERE v.ID_EXERCICIO = " + Global.exercicio + " AND v.ID_ORGAO IN (" + where + ")";
        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '195110000' and v.ID_FICHA = 214";
        qry = acesso.newQuery(sql_where);
        qry.next();
        double vl_inscrito_195 = qry.getDouble(1);

        // Both adjustments shift amounts between r23 and r33 with opposite signs, so r23 + r33
        // equals getInscricaoResto() + getInscri(). Example: 800 + 100 - 30 = 870 and 500 - 100 +
        // 30 = 430.
        param.put("r23", getInscricaoResto() + vl_inscrito_212160203 - vl_inscrito_195);

        param.put("r33", getInscri() - vl_inscrito_212160203 + vl_inscrito_195);
        // r24 and r34 come from getPagtoResto: true for the processed share, false for the rest.
        param.put("r24", getPagtoResto(true));

        param.put("r34", getPagtoResto(false));
    }

    //Monta o resto a Pagar
    public void restoPagarFranca1(Map param) {
        String where_sql = "";
        String sql_where = "";
        String sql = "";
        EddyDataSource.Query qry = null;

        // All eight values come from the ledger. Rows with MES 0 give the credit-minus-debit
        // values r21 ('891210100') and r31 ('891220100').
        where_sql = "\nWHERE R.MES = 0 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")";
        sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL"
                + "\nFROM CONTABIL_RAZAO R"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '891210100'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r21", qry.getDouble(1));

        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('891220100') ";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r31", qry.getDouble(1));

        // Months up to 12, credit minus debit: r22 from '891210300', r32 from '891220400', r24
        // from '891210200' and r34 from '891220300'.
        where_sql = "\nWHERE R.MES <= 12 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")";
        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '891210300'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r22", qry.getDouble(1));

        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('891220400') ";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r32", qry.getDouble(1));


        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '891210200'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r24", qry.getDouble(1));

        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('891220300') ";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r34", qry.getDouble(1));

        // For r23 and r33 the sign flips to debit minus credit and the range widens to MES 13, so
        // rows with MES 13 count here and nowhere else in this method.
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO)  AS TOTAL"
                + "\nFROM CONTABIL_RAZAO R"
                + "\nINNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        where_sql = "\nWHERE R.MES <= 13 and R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + where + ")";

        // r23 comes from '532700000' and r33 from '531700000'.
        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) = '532700000'";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r23", qry.getDouble(1));


        sql_where = sql + where_sql + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('531700000') ";
        qry = acesso.newQuery(sql_where);
        qry.next();
        param.put("r33", qry.getDouble(1));


    }

    /**
     * Bean for one detail row. nome is the label, val1 the previous value, val2 the variation,
     * val3 the inscription, val4 the write-off and val5 the closing balance. The template reads
     * them by property name through these getters, so renaming a getter breaks its field.
     */
    public class Tabela {

        private String nome;
        private double val1;
        private double val2;
        private double val3;
        private double val4;
        private double val5;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public double getVal1() {
            return val1;
        }

        public void setVal1(double val1) {
            this.val1 = val1;
        }

        public double getVal2() {
            return val2;
        }

        public void setVal2(double val2) {
            this.val2 = val2;
        }

        public double getVal3() {
            return val3;
        }

        public void setVal3(double val3) {
            this.val3 = val3;
        }

        public double getVal4() {
            return val4;
        }

        public void setVal4(double val4) {
            this.val4 = val4;
        }

        public double getVal5() {
            return val5;
        }

        public void setVal5(double val5) {
            this.val5 = val5;
        }
    }
}
