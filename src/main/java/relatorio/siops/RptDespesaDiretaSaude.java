/*
 * Builds a health-spending report broken down by expense classification. getDados walks a
 * flattened five-level expense hierarchy and runs summed budget, credit, commitment, liquidation
 * and payment queries for each level, packing each result row into a Despesa bean. exibirRelatorio
 * must call getDados first, because that pass also accumulates the sumVal5 and vl_empenhada totals
 * that it then hands to the Jasper report as parameters. The aggregate queries share filters held
 * in fields: function '10' reached through the parent of the ficha's function, the orgão list in
 * where, the sqlVinculo application-code fragment and, for movement queries, the data1 to data2
 * period.
 */
package relatorio.siops;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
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

public class RptDespesaDiretaSaude {

    private Acesso acesso;
    /**
     * Shown in the constructor, advanced once per hierarchy row in getDados and disposed at the
     * end of exibirRelatorio, so one instance serves a single report run.
     */
    private DlgProgresso progress;
    private String orgao = "";
    private String cmd = "";
    private Boolean ver_tela = true;
    /**
     * Pasted verbatim inside IN (...) in every aggregate query, so it must already be a
     * comma-separated list of SQL values.
     */
    private String where = "";
    /**
     * Date text in the form Util.brToJavaDate accepts; shown raw in the period header and
     * converted for the inclusive BETWEEN bounds of the movement queries.
     */
    private String data1 = "";
    private String data2 = "";
    /**
     * Summed over every getDados row and never reset, so a second getDados call on the same
     * instance adds onto the first total.
     */
    private double vl_empenhada = 0.00;

    /**
     * Grand total of category budgets filled by getDados and passed as report parameter total1;
     * like vl_empenhada it is never reset.
     */
    private double sumVal5;
    /**
     * SQL fragment appended to every aggregate query that restricts fh.ID_APLICACAO by prefix; it
     * starts with a newline and AND so it can follow any preceding condition.
     */
    private String sqlVinculo = "";

    /**
     * Creates and shows the progress dialog at once, and update(getGraphics()) forces it to paint
     * before the long query work begins.
     */
    public RptDespesaDiretaSaude(Dialog dlg, Acesso a, String orgao, Boolean visualizar, String where, String data1, String data2, boolean vinculo) {
        this.acesso = a;
        this.orgao = orgao;
        this.ver_tela = visualizar;
        this.where = where;
        this.data1 = data1;
        this.data2 = data2;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        
        // With vinculo the filter accepts three application-code prefixes; without it only the
        // first of them, so the non-vinculo totals are a subset of the vinculo ones.
        if(vinculo){
            sqlVinculo = "\nAND (fh.ID_APLICACAO LIKE '013%'\n"
                + "OR fh.ID_APLICACAO LIKE '023%'\n"
                + "OR fh.ID_APLICACAO LIKE '053%')";
        }else {
            sqlVinculo = "\nAND fh.ID_APLICACAO LIKE '013%'";
        }   
    }

    /**
     * Gathers the rows, reads the header data of a fixed orgão, builds the parameter map and
     * either opens the report in a viewer or sends it straight to the printer.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String sql = null;
        String cidade = "";
        String estado = "";
        String strorg = "";
        byte[] brasao_bytes = null;

        // Must run before the parameters are built, since it fills sumVal5 and vl_empenhada as a
        // side effect.
        List dados = getDados();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(dados);

        String usuario_data = "";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // The header always comes from this one fixed orgão id, regardless of the orgãos listed in
        // where.
        sql = "select ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO \n"
            + "from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr("020000");
        ResultSet qry = this.acesso.getQuery(sql);
        try {
            // The result of next() is not checked; with no row the getString calls throw, the
            // catch prints the error and cidade, estado and strorg stay empty.
            qry.next();
            strorg = Util.mascarar("##.##.##", qry.getString(1));
            strorg += " - " + qry.getString(2);
            brasao_bytes = qry.getBytes(3);
            cidade = qry.getString(4);
            estado = qry.getString(5);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            // Closing the statement is attempted even after a failed read; a failure here,
            // including a null result set, is only printed.
            try {
                qry.getStatement().close();
            } catch (Exception e) {
                System.out.println("Falha ao obter orgao. " + e);
            }
        }

        // Without brasão bytes the icon holds no image, so the logo parameter is null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        parametros.put("estado", estado);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        // The "orgao" parameter actually carries the period text, e.g. "PERÍODO: 01/01/2024 à
        // 31/03/2024".
        parametros.put("orgao", "PERÍODO: " + data1 + " à " + data2);
        parametros.put("total1", sumVal5);
        System.out.println(Util.parseSqlToBrFloat(sumVal5));
        // Next exercise's total budget for the whole health function, with no expense-code
        // restriction.
        double total2 = this.getOrcadaTotal(Global.exercicio + 1);
        parametros.put("total2", total2);
        parametros.put("vl_empenhada", this.vl_empenhada);
        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        JasperPrint impressao = null;
        try {
            // The compiled report is loaded from the classpath; its field names must match the
            // Despesa getters.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/despesasaude.jasper"), parametros, ds);
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The dialog is hidden first because printReport with false prints without showing
                // a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Any failure while filling, viewing or printing ends in this one message; the
            // progress dialog is still disposed below.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    /**
     * Returns one Despesa per sub-element, each carrying the totals of its category, natureza,
     * grupo and elemento ancestors as well as its own.
     */
    public List getDados() {
        List dados = new ArrayList();
        // Self-joins flatten the tree by ID_PARENTE with NIVEL 1, 2, 3 and 5; only the sub-element
        // is filtered by exercise, active flag and name, and the descending sort keeps rows of the
        // same ancestor together.
        String sql = "select distinct C.ID_DESPESA || ' - ' || C.NOME AS CATEGORIA,\n"
            + "N.ID_DESPESA || ' - ' || N.NOME AS NATUREZA,\n"
            + "G.ID_DESPESA || ' - ' || G.NOME AS GRUPO,\n"
            + "E.ID_DESPESA || ' - ' || E.NOME AS ELEMENTO,\n"
            + "D.ID_DESPESA || ' - ' || D.NOME AS SUBELEMENTO\n"
            + "from CONTABIL_DESPESA C\n"
            + "inner join CONTABIL_DESPESA N on N.ID_PARENTE = C.ID_REGDESPESA AND N.NIVEL = 1\n"
            + "inner join CONTABIL_DESPESA G on G.ID_PARENTE = N.ID_REGDESPESA AND G.NIVEL = 2\n"
            + "inner join CONTABIL_DESPESA E on E.ID_PARENTE = G.ID_REGDESPESA AND E.NIVEL = 3\n"
            + "inner join CONTABIL_DESPESA D on D.ID_PARENTE = E.ID_REGDESPESA AND D.NIVEL = 5\n"
            + "where d.ID_EXERCICIO = " + Global.exercicio + " and (D.ATIVO = 'S' or D.ATIVO is null) and D.NOME <> 'A Classificar' \n"
            + "order by 1 DESC, 2 DESC, 3 DESC, 4 DESC, 5 DESC";

        Vector matriz = this.acesso.getVector(sql);
        System.out.println(matriz.size());
        // The bar runs from 0 to size-1 to match the loop index; with no rows the maximum becomes
        // -1 and the loop never runs.
        this.progress.setMaxProgress(matriz.size() - 1);

        // Index 0 to 4 of each array holds the latest total for category, natureza, grupo,
        // elemento and sub-element respectively.
        double val_orc[] = new double[5];
        double val_emp[] = new double[5];
        double val_liq[] = new double[5];
        double val_pag[] = new double[5];
        double val_ano[] = new double[5];
        // Last label seen per level; starts null, so the first row always takes the recompute
        // branch at every level.
        String[] u;
        u = new String[5];

        // sumVal5 should take each category's budget once, not once per sub-element row. It grows
        // only on the first row of each category. For example, a category with
        // budget 100 spread over 3 rows adds 100 a single time.
        double latVl5 = 0;

        for (int i = 0; i < matriz.size(); i++) {
            this.progress.setProgress(i);
            Despesa row = new Despesa();
            Object[] itm = (Object[]) matriz.get(i);

            // os totais de cada nivel so sao recalculados quando o codigo do nivel muda
            if (!itm[0].toString().equals(u[0])) {
                // The first character of the extracted category text is the code prefix, matched
                // in each query against substring(D.ID_DESPESA FROM 1 FOR 1); e.g. a text starting
                // with "3" sums every expense whose code starts with "3".
                double vl_movimento = this.getMovimento(Util.extrairStr(itm[0]).substring(0, 1), Global.exercicio, 1);
                // Budget column is the exercise's original budget plus credits posted in the
                // period, e.g. 1000 budgeted plus 200 credited gives 1200.
                val_orc[0] = this.getOrcada(Util.extrairStr(itm[0]).substring(0, 1), Global.exercicio, 1) + vl_movimento;
                val_emp[0] = this.getEmpenhada(Util.extrairStr(itm[0]).substring(0, 1), 1);
                val_liq[0] = this.getLiquidada(Util.extrairStr(itm[0]).substring(0, 1), 1);
                val_pag[0] = this.getPago(Util.extrairStr(itm[0]).substring(0, 1), 1);

                // Next exercise's budget for the same prefix, with no period filter.
                val_ano[0] = this.getOrcada(Util.extrairStr(itm[0]).substring(0, 1), Global.exercicio + 1, 1);
                u[0] = Util.extrairStr(itm[0]);
                // NaN is unequal to every double, so the comparison below is always true in this
                // branch and the new category's budget is added once.
                latVl5 = Double.NaN;

                row.setVal5(val_orc[0]);
                if (latVl5 != val_orc[0]) {
                    this.sumVal5 += val_orc[0];
                    latVl5 = val_orc[0];
                    System.out.println(Util.parseSqlToBrFloat(val_orc[0]));
                }
                row.setVal4(val_emp[0]);
                row.setVal3(val_liq[0]);
                row.setVal2(val_pag[0]);
                row.setVal1(val_ano[0]);
            } else {
                row.setVal5(val_orc[0]);
                if (latVl5 != val_orc[0]) {
                    this.sumVal5 += val_orc[0];
                    latVl5 = val_orc[0];
                    System.out.println(Util.parseSqlToBrFloat(val_orc[0]));
                }
                row.setVal4(val_emp[0]);
                row.setVal3(val_liq[0]);
                row.setVal2(val_pag[0]);
                row.setVal1(val_ano[0]);
            }

            if (!itm[1].toString().equals(u[1])) {
                // Natureza level uses a two-character prefix, so queries match codes whose first
                // two characters equal it.
                double vl_movimento = this.getMovimento(Util.extrairStr(itm[1]).substring(0, 2), Global.exercicio, 2);
                val_orc[1] = this.getOrcada(Util.extrairStr(itm[1]).substring(0, 2), Global.exercicio, 2) + vl_movimento;
                    val_emp[1] = this.getEmpenhada(Util.extrairStr(itm[1]).substring(0, 2), 2);
                    val_liq[1] = this.getLiquidada(Util.extrairStr(itm[1]).substring(0, 2), 2);
                    val_pag[1] = this.getPago(Util.extrairStr(itm[1]).substring(0, 2), 2);

                val_ano[1] = this.getOrcada(Util.extrairStr(itm[1]).substring(0, 2), Global.exercicio + 1, 2);
                u[1] = itm[1].toString();

                row.setVal51(val_orc[1]);
                row.setVal41(val_emp[1]);
                row.setVal31(val_liq[1]);
                row.setVal21(val_pag[1]);
                row.setVal11(val_ano[1]);
            } else {
                row.setVal51(val_orc[1]);
                row.setVal41(val_emp[1]);
                row.setVal31(val_liq[1]);
                row.setVal21(val_pag[1]);
                row.setVal11(val_ano[1]);
            }

            if (!itm[2].toString().equals(u[2])) {
                // Grupo level uses a four-character prefix of the extracted text.
                double vl_movimento = this.getMovimento(Util.extrairStr(itm[2]).substring(0, 4), Global.exercicio, 4);
                val_orc[2] = this.getOrcada(Util.extrairStr(itm[2]).substring(0, 4), Global.exercicio, 4) + vl_movimento;

                    val_emp[2] = this.getEmpenhada(Util.extrairStr(itm[2]).substring(0, 4), 4);
                    val_liq[2] = this.getLiquidada(Util.extrairStr(itm[2]).substring(0, 4), 4);
                    val_pag[2] = this.getPago(Util.extrairStr(itm[2]).substring(0, 4), 4);

                val_ano[2] = this.getOrcada(Util.extrairStr(itm[2]).substring(0, 4), Global.exercicio + 1, 4);
                u[2] = itm[2].toString();

                row.setVal52(val_orc[2]);
                row.setVal42(val_emp[2]);
                row.setVal32(val_liq[2]);
                row.setVal22(val_pag[2]);
                row.setVal12(val_ano[2]);
            } else {
                row.setVal52(val_orc[2]);
                row.setVal42(val_emp[2]);
                row.setVal32(val_liq[2]);
                row.setVal22(val_pag[2]);
                row.setVal12(val_ano[2]);
            }

            if (!itm[3].toString().equals(u[3])) {
                // Elemento level uses a six-character prefix; its label is also stored via
                // Util.extrairStr below.
                double vl_movimento = this.getMovimento(Util.extrairStr(itm[3]).substring(0, 6), Global.exercicio, 6);
                val_orc[3] = this.getOrcada(Util.extrairStr(itm[3]).substring(0, 6), Global.exercicio, 6) + vl_movimento;
                    val_emp[3] = this.getEmpenhada(Util.extrairStr(itm[3]).substring(0, 6), 6);
                    val_liq[3] = this.getLiquidada(Util.extrairStr(itm[3]).substring(0, 6), 6);
                    val_pag[3] = this.getPago(Util.extrairStr(itm[3]).substring(0, 6), 6);

                val_ano[3] = this.getOrcada(Util.extrairStr(itm[3]).substring(0, 6), Global.exercicio + 1, 6);
                u[3] = itm[3].toString();

                row.setVal53(val_orc[3]);
                row.setVal43(val_emp[3]);
                row.setVal33(val_liq[3]);
                row.setVal23(val_pag[3]);
                row.setVal13(val_ano[3]);
            } else {
                row.setVal53(val_orc[3]);
                row.setVal43(val_emp[3]);
                row.setVal33(val_liq[3]);
                row.setVal23(val_pag[3]);
                row.setVal13(val_ano[3]);
            }

            if (!itm[4].toString().equals(u[4])) {
                // Sub-element level uses an eight-character prefix; no budget figures are computed
                // here, so val54 and val14 are always zero.
                this.getMovimento(Util.extrairStr(itm[4]).substring(0, 8), Global.exercicio, 8);

                    val_emp[4] = this.getEmpenhada(Util.extrairStr(itm[4]).substring(0, 8), 8);
                    val_liq[4] = this.getLiquidada(Util.extrairStr(itm[4]).substring(0, 8), 8);
                    val_pag[4] = this.getPago(Util.extrairStr(itm[4]).substring(0, 8), 8);

                u[4] = itm[4].toString();

                row.setVal54(0.0);
                row.setVal44(val_emp[4]);
                row.setVal34(val_liq[4]);
                row.setVal24(val_pag[4]);
                row.setVal14(0.0);
                // Adds this row's sub-element commitment to the report total on every row, in both
                // branches.
                vl_empenhada += val_emp[4];
            } else {
                row.setVal54(0.0);
                row.setVal44(val_emp[4]);
                row.setVal34(val_liq[4]);
                row.setVal24(val_pag[4]);
                row.setVal14(0.0);
                vl_empenhada += val_emp[4];
            }

            // Category, natureza and grupo keep the raw column text, while elemento and
            // sub-element go through Util.extrairStr.
            row.setCategoria(itm[0].toString());
            row.setNatureza(itm[1].toString());
            row.setGrupo(itm[2].toString());
            row.setElemento(Util.extrairStr(itm[3]));
            row.setSubelemento(Util.extrairStr(itm[4]));

            // Inserting at index 0 reverses the descending SQL order, so the list handed to the
            // report is in ascending order; e.g. rows fetched as 3, 2, 1 end up as 1, 2, 3.
            dados.add(0, row);
        }

        return dados;
    }

    /**
     * Sums commitments of types EMO and EOA in the current exercise whose commitment date falls in
     * the period and whose sub-element code starts with id_despesa, over nivel characters.
     */
    private double getEmpenhada(String id_despesa, int nivel) {
        double out = 0.00;
        String sql = "select sum(E.VALOR) AS TOTAL \n"
            + "from CONTABIL_EMPENHO E \n"
            + "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO \n"
            + "inner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_EXERCICIO = e.ID_EXERCICIO and fh.ID_ORGAO = e.ID_ORGAO\n"
            + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
            + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
            + "where E.ID_EXERCICIO = " + Global.exercicio + "\n"
            + "and E.TIPO_DESPESA IN ('EMO', 'EOA') and fu.ID_FUNCAO = '10' "
            + "\nand substring(D.ID_DESPESA FROM 1 FOR " + nivel + ") = " + Util.quotarStr(id_despesa)
            + "\nand E.DATA between " + Util.quotarStr(Util.brToJavaDate(this.data1)) + " and " + Util.quotarStr(Util.brToJavaDate(this.data2))
                + sqlVinculo
            + "\nand E.ID_ORGAO IN (" + this.where + ")";

        // SUM over no matching rows yields SQL NULL, which getDouble returns as 0; any query
        // failure is printed and 0 is returned too.
        ResultSet qry = this.acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
            qry.getStatement().close();
        } catch (Exception e) {
            System.out.println("Falha ao obter Total. " + e);
        }
        return out;
    }

    /**
     * Sums VL_ORCADA of the fichas for the given exercise whose expense code starts with
     * id_despesa; there is no date filter, so the value covers the whole exercise.
     */
    private double getOrcada(String id_despesa, int ano, int nivel) {
        double out = 0.00;
        String sql = "select sum(fh.VL_ORCADA) AS TOTAL \n"
            + "from CONTABIL_FICHA_DESPESA fh \n"
            + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA \n"
            + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
            + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
            + "where fh.ID_EXERCICIO = " + ano + " and fu.ID_FUNCAO = '10' "
            + "\nand substring(D.ID_DESPESA FROM 1 FOR " + nivel + ") = " + Util.quotarStr(id_despesa)
           
                + sqlVinculo
            + "\nand fh.ID_ORGAO IN (" + this.where + ")";

        ResultSet qry = this.acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
            qry.getStatement().close();
        } catch (Exception e) {
            System.out.println("Falha ao obter Total. " + e);
        }
        return out;
    }

    /**
     * Sums credits dated in the period for fichas of types O, S, E and X and the given credit
     * exercise; the WHERE conditions on FH discard credits with no matching ficha despite the LEFT
     * JOIN.
     */
    public double getMovimento(String id_despesa, int ano, int nivel) {
        double out = 0.00;
        String sql = "SELECT SUM(CR.VALOR)\n"
            + "FROM CONTABIL_CREDITO CR \n"
            + "left JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
            + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
            + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
            + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
            + "WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')  and fu.ID_FUNCAO = '10' \n"
            + "and CR.DATA between " + Util.quotarStr(Util.brToJavaDate(this.data1)) + " and " + Util.quotarStr(Util.brToJavaDate(this.data2))
            + "\nand substring(D.ID_DESPESA FROM 1 FOR " + nivel + ") = " + Util.quotarStr(id_despesa)
           
                + sqlVinculo
            + "\nAND FH.ID_ORGAO IN (" + this.where + ")"
            + "\nAND CR.ID_EXERCICIO = " + ano;

        ResultSet qry = this.acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
            qry.getStatement().close();
        } catch (Exception e) {
            System.out.println("Falha ao obter Total. " + e);
        }
        return out;
    }

    /**
     * Same sum as getOrcada but without the expense-code prefix, giving one figure for all of the
     * health function's fichas.
     */
    private double getOrcadaTotal(int ano) {
        double out = 0.00;
        String sql = "select sum(fh.VL_ORCADA) AS TOTAL \n"
            + "from CONTABIL_FICHA_DESPESA fh \n"
            + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA \n"
            + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
            + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
            + "where fh.ID_EXERCICIO = " + ano + " and fu.ID_FUNCAO = '10' "
                + sqlVinculo
            + "\nand fh.ID_ORGAO IN (" + this.where + ")";

        ResultSet qry = this.acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
            qry.getStatement().close();
        } catch (Exception e) {
            System.out.println("Falha ao obter Total. " + e);
        }
        return out;
    }

    /**
     * Sums liquidations whose liquidation date is in the period, reaching the ficha through the
     * commitment; commitment types SEO and SOA count here as well as EMO and EOA.
     */
    private double getLiquidada(String id_despesa, int nivel) {
        double out = 0.00;
        String sql = "select sum(L.VALOR) AS TOTAL \n"
            + "from CONTABIL_LIQUIDACAO L\n"
            + "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
            + "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO \n"
            + "inner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_EXERCICIO = e.ID_EXERCICIO and fh.ID_ORGAO = e.ID_ORGAO\n"
            + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
            + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
            + "where E.ID_EXERCICIO = " + Global.exercicio
                + sqlVinculo
            + "\nand E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') and fu.ID_FUNCAO = '10' "
            + "\nand substring(D.ID_DESPESA FROM 1 FOR " + nivel + ") = " + Util.quotarStr(id_despesa)
            + "\nand L.DATA between " + Util.quotarStr(Util.brToJavaDate(this.data1)) + " and " + Util.quotarStr(Util.brToJavaDate(this.data2))
            + "\nand E.ID_ORGAO IN (" + this.where + ")";

        // A missing result or failed query is printed and yields 0, like the other aggregate
        // methods.
        ResultSet qry = this.acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
            qry.getStatement().close();
        } catch (Exception e) {
            System.out.println("Falha ao obter Total. " + e);
        }
        return out;
    }

    /**
     * Sums payments whose payment date is in the period, filtering through the paid commitment
     * with the same four types as getLiquidada.
     */
    private double getPago(String id_despesa, int nivel) {
        double out = 0.00;
        String sql = "select sum(P.VALOR) AS TOTAL \n"
            + "from CONTABIL_PAGAMENTO P\n"
            + "inner join CONTABIL_EMPENHO E on E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
            + "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO \n"
            + "inner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_EXERCICIO = e.ID_EXERCICIO and fh.ID_ORGAO = e.ID_ORGAO\n"
            + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
            + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
            + "where E.ID_EXERCICIO = " + Global.exercicio + "\n"
            + "and E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') and fu.ID_FUNCAO = '10' "
            + "\nand substring(D.ID_DESPESA FROM 1 FOR " + nivel + ") = " + Util.quotarStr(id_despesa)
            + "\nand P.DATA between " + Util.quotarStr(Util.brToJavaDate(this.data1)) + " and " + Util.quotarStr(Util.brToJavaDate(this.data2))
                + sqlVinculo
            + "\nand E.ID_ORGAO IN (" + this.where + ")";

        // Same NULL-to-zero and failure handling as the other aggregate queries.
        ResultSet qry = this.acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
            qry.getStatement().close();
        } catch (Exception e) {
            System.out.println("Falha ao obter Total. " + e);
        }
        return out;
    }

    /**
     * Bean read by JRBeanCollectionDataSource through its getters; it is a non-static inner class,
     * so it can only be created from a RptDespesaDiretaSaude instance.
     */
    public class Despesa {

        private String categoria;
        private String natureza;
        private String grupo;
        private String elemento;
        private String subelemento;

        /**
         * Category-level columns: val5 budget plus credits, val4 committed, val3 liquidated, val2
         * paid, val1 next exercise's budget.
         */
        private double val1;
        private double val2;
        private double val3;
        private double val4;
        private double val5;

        /**
         * Natureza-level columns, following the same order as the unsuffixed set.
         */
        private double val11;
        private double val21;
        private double val31;
        private double val41;
        private double val51;

        /**
         * Grupo-level columns, same order.
         */
        private double val12;
        private double val22;
        private double val32;
        private double val42;
        private double val52;

        /**
         * Elemento-level columns, same order.
         */
        private double val13;
        private double val23;
        private double val33;
        private double val43;
        private double val53;

        /**
         * Sub-element columns; getDados always sets val14 and val54 to zero.
         */
        private double val14;
        private double val24;
        private double val34;
        private double val44;
        private double val54;

        public String getCategoria() {
            return categoria;
        }

        public void setCategoria(String categoria) {
            this.categoria = categoria;
        }

        public String getNatureza() {
            return natureza;
        }

        public void setNatureza(String natureza) {
            this.natureza = natureza;
        }

        public String getGrupo() {
            return grupo;
        }

        public void setGrupo(String grupo) {
            this.grupo = grupo;
        }

        public String getElemento() {
            return elemento;
        }

        public void setElemento(String elemento) {
            this.elemento = elemento;
        }

        public String getSubelemento() {
            return subelemento;
        }

        public void setSubelemento(String subelemento) {
            this.subelemento = subelemento;
        }

        /**
         * Each getter name must match a field name in the compiled report, because the data source
         * resolves fields by bean property.
         */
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

        public double getVal11() {
            return val11;
        }

        public void setVal11(double val11) {
            this.val11 = val11;
        }

        public double getVal21() {
            return val21;
        }

        public void setVal21(double val21) {
            this.val21 = val21;
        }

        public double getVal31() {
            return val31;
        }

        public void setVal31(double val31) {
            this.val31 = val31;
        }

        public double getVal41() {
            return val41;
        }

        public void setVal41(double val41) {
            this.val41 = val41;
        }

        public double getVal51() {
            return val51;
        }

        public void setVal51(double val51) {
            this.val51 = val51;
        }

        public double getVal12() {
            return val12;
        }

        public void setVal12(double val12) {
            this.val12 = val12;
        }

        public double getVal22() {
            return val22;
        }

        public void setVal22(double val22) {
            this.val22 = val22;
        }

        public double getVal32() {
            return val32;
        }

        public void setVal32(double val32) {
            this.val32 = val32;
        }

        public double getVal42() {
            return val42;
        }

        public void setVal42(double val42) {
            this.val42 = val42;
        }

        public double getVal52() {
            return val52;
        }

        public void setVal52(double val52) {
            this.val52 = val52;
        }

        public double getVal13() {
            return val13;
        }

        public void setVal13(double val13) {
            this.val13 = val13;
        }

        public double getVal14() {
            return val14;
        }

        public void setVal14(double val14) {
            this.val14 = val14;
        }

        public double getVal23() {
            return val23;
        }

        public void setVal23(double val23) {
            this.val23 = val23;
        }

        public double getVal24() {
            return val24;
        }

        public void setVal24(double val24) {
            this.val24 = val24;
        }

        public double getVal33() {
            return val33;
        }

        public void setVal33(double val33) {
            this.val33 = val33;
        }

        public double getVal34() {
            return val34;
        }

        public void setVal34(double val34) {
            this.val34 = val34;
        }

        public double getVal43() {
            return val43;
        }

        public void setVal43(double val43) {
            this.val43 = val43;
        }

        public double getVal44() {
            return val44;
        }

        public void setVal44(double val44) {
            this.val44 = val44;
        }

        public double getVal53() {
            return val53;
        }

        public void setVal53(double val53) {
            this.val53 = val53;
        }

        /**
         * Always 0.0 for rows built by getDados.
         */
        public double getVal54() {
            return val54;
        }

        public void setVal54(double val54) {
            this.val54 = val54;
        }
    }

}
