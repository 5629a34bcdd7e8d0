/*
 * Builds a Jasper report for the current organ and exercise, fills its parameters with sums that
 * SQL queries compute over revenue postings, budget forecasts and journal entries, and then shows
 * or prints it. The constructor fixes the period: a date range when mensal is set, otherwise a
 * quarter chosen by mes1. It also opens a progress dialog. exibirRelatorio reads the organ header
 * and, when publishing, the signatures, then calls the private sum helpers once per report cell.
 * Every helper builds its period filter from the same fields set by the constructor, and
 * exibirRelatorio disposes the progress dialog when it ends.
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

public class RptFundeb1 {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * mes1 picks the quarter when mensal is false. Only 1, 4, 7 or 10 produce a quarter label and
     * a month filter; any other value leaves both out, so the sums cover the whole exercise.
     */
    private int mes1, mes2;
    /**
     * Set only when mensal is true and null otherwise; they are read only on the mensal branches
     * of the helpers.
     */
    private String data2_sql, data1_sql;
    private String data2, data1;
    private boolean mensal;  // Se eh mensal. Caso contrario eh trimestral
    /**
     * True opens the report in a viewer; false sends it straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * Chooses the publication template and adds the signature and publication-value parameters.
     */
    private boolean publica;
    private String vlPublica;

    public RptFundeb1(Dialog dlg, Acesso a, Boolean visualizar, int mes1, int mes2, boolean mensal, String data1, String data2,
            boolean publica, String vlPublica) {
        acesso = a;
        this.ver_tela = visualizar;
        this.mensal = mensal;
        this.mes1 = mes1;
        this.mes2 = mes2;
        if (mensal) {
            // The text date is parsed using acesso's database type but written as an SQL literal
            // for Global.gAcesso's database type, so both connections are assumed to accept the
            // same format.
            data1_sql = Util.parseSqlDate(Util.extrairDate(data1, acesso.getSgbd()), Global.gAcesso.getSgbd());
            data2_sql = Util.parseSqlDate(Util.extrairDate(data2, acesso.getSgbd()), Global.gAcesso.getSgbd());
        }
        this.data1 = data1;
        this.data2 = data2;
        this.publica = publica;
        this.vlPublica = vlPublica;

        // The dialog is shown before any query runs, and update(getGraphics()) forces it to paint
        // now, because the slow queries that follow run on the same thread.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null, estado = null, nome_orgao = null;
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // Expects exactly one organ row. If the row is missing or the read fails, the error is
            // only printed, the header strings stay null and the report is still built.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // The image is set, and the logo parameter added, only when the organ row holds a crest.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome + " - ";
        // Produces the user name, a dash and today's date, for example "name - dd/mm/yyyy" if
        // parseSqlToBrDate formats that way.
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());

        Map parametros = new HashMap();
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

        if (publica) {
            // Reads the signatories of the current exercise; the exercise id is placed in the SQL
            // without quoting.
            sql = "SELECT ASSINATURA3, CONTADOR, CARGO_CONTADOR, SEC_EDUCACAO, CARGO_SEC_EDUCACAO, PRES_EDUCACAO, CARGO_PRES_EDUCACAO "
                    + "FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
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

        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }


        // Sums revenue postings for one revenue code and two application prefixes. The condition
        // refers to alias a, which is the third revenue level up the parent chain built in
        // getReceita.
        parametros.put("G3", getReceita("and a.ID_RECEITA = '193290100' \n"
                + "and substring(fh.ID_APLICACAO from 1 for 4) in ('9226', '9526') "));

        parametros.put("G4", getDiario("'191140000'", 9, false, false, "\n"
                + "and substring(d.ID_APLICACAO from 2 for 5) in ('2263', '5263') and substring(d.ID_RECEITA from 1 for 6) = '132501' "));

        // C10 adds the full-year budgeted amount for expense elements 319011 and 319013 to the net
        // debit movement of accounts starting with 1921, filtered to those same elements.
        double vl_orcada = getPrevisao("'319011', '319013'", "and substring(fh.ID_APLICACAO from 1 for 2) in ('02', '05')");
        parametros.put("C10", vl_orcada + getDiario("'1921'", 4, false, false, "\n"
                + "and substring(d.ID_APLICACAO from 1 for 2) in ('02', '05') and substring(de.ID_DESPESA from 1 for 6) in ('319011', '319013') "));

        // C11 is the complement of C10: the same application filter, but only expense elements
        // outside the two codes.
        double vl_orcada2 = getPrevisao2("'319011', '319013'", "and substring(fh.ID_APLICACAO from 1 for 2) in ('02', '05')");
        parametros.put("C11", vl_orcada2 + getDiario("'1921'", 4, false, false, "\n"
                + "and substring(d.ID_APLICACAO from 1 for 2) in ('02', '05') and substring(de.ID_DESPESA from 1 for 6) not in ('319011', '319013') "));

        // E10 and E11 use the same account but different application filters: E10 needs the third
        // character to be '2', and E11 needs characters three and four to be '26'. Because
        // creditar is true, each value is credits minus debits.
        parametros.put("E10", getDiario("'29213'", 5, true, false, "\n"
                + "and substring(d.ID_APLICACAO from 3 for 1) in ('2') "));

        parametros.put("E11", getDiario("'29213'", 5, true, false, "\n"
                + "and substring(d.ID_APLICACAO from 3 for 2) in ('26') "));

        parametros.put("G10", getDiario("'292130200'", 9, true, false, "\n"
                + "and substring(d.ID_APLICACAO from 3 for 1) in ('2') "));

        parametros.put("G11", getDiario("'292130200'", 9, true, false, "\n"
                + "and substring(d.ID_APLICACAO from 3 for 2) in ('26') "));

        parametros.put("I10", getDiario("'193130102'", 9, false, false, "\n"
                + "and substring(d.ID_APLICACAO from 3 for 1) in ('2') "));

        parametros.put("I11", getDiario("'193130102'", 9, false, false, "\n"
                + "and substring(d.ID_APLICACAO from 3 for 2) in ('26') "));

        // Rows 14 and 15 split the same accounts by expense element, 319001 against 319003. A
        // journal entry with no expense form gets a null de.ID_DESPESA and is dropped by this
        // filter.
        parametros.put("E14", getDiario("'29213'", 5, true, false, "\n"
                + "and substring(d.ID_APLICACAO from 1 for 2) in ('02', '05') and substring(de.ID_DESPESA from 1 for 6) = '319001'"));

        parametros.put("E15", getDiario("'29213'", 5, true, false, "\n"
                + "and substring(d.ID_APLICACAO from 1 for 2) in ('02', '05') and substring(de.ID_DESPESA from 1 for 6) = '319003'"));

        parametros.put("G14", getDiario("'292130200'", 9, true, false, "\n"
                + "and substring(d.ID_APLICACAO from 1 for 2) in ('02', '05') and substring(de.ID_DESPESA from 1 for 6) = '319001'"));

        parametros.put("G15", getDiario("'292130200'", 9, true, false, "\n"
                + "and substring(d.ID_APLICACAO from 1 for 2) in ('02', '05') and substring(de.ID_DESPESA from 1 for 6) = '319003'"));

        parametros.put("I14", getDiario("'193130102'", 9, true, false, "\n"
                + "and substring(d.ID_APLICACAO from 1 for 2) in ('02', '05') and substring(de.ID_DESPESA from 1 for 6) = '319001'"));

        parametros.put("I15", getDiario("'193130102'", 9, true, false, "\n"
                + "and substring(d.ID_APLICACAO from 1 for 2) in ('02', '05') and substring(de.ID_DESPESA from 1 for 6) = '319003'"));

        // G26 uses a nine-digit account match and is always credits minus debits over the period.
        parametros.put("G26", getDisponibilidade("'193290100'", "and substring(d.ID_APLICACAO from 1 for 2) in ('02', '05')"));

        // The data source runs whatever sql was assigned last: the signature query when publica is
        // set, otherwise the organ query.
        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;
        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            String camiho = "/rpt/fundeb1.jasper";
            // The publication layout needs the signature and vlPublicacao parameters, which are
            // added only when publica is set.
            if (publica) {
                camiho = "/rpt/fundeb1_publica.jasper";
            }
            impressao = JasperFillManager.fillReport(
                    getClass().getResourceAsStream(camiho), parametros, jrRS);

            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden first. printReport is called with false, so it
                // prints at once without showing a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Any failure while filling, viewing or printing is reported to the user in a message
            // box and printed to the console. The dialog is then disposed as usual.
            javax.swing.JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    /**
     * Sums the budgeted amount (VL_ORCADA) of expense forms for the current organ and exercise
     * whose expense code starts with one of the six-digit codes in id_despesa, a comma-separated
     * list of quoted literals. There is no period filter, so the result is always the full-year
     * figure. condicao is appended as it is, so it must start with a space or newline and "and".
     * The result is the first column of the single SUM row, converted by extrairDouble.
     */
    private double getPrevisao(String id_despesa, String condicao) {
        String sql = "select sum(fh.VL_ORCADA) from CONTABIL_FICHA_DESPESA fh\n"
                + "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = fh.ID_REGDESPESA\n"
                + "where fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and fh.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and substring(d.ID_DESPESA from 1 for 6) in (" + id_despesa + ")" + condicao;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same query as getPrevisao but with not in, so it sums the forms whose expense code matches
     * none of the given codes.
     */
    private double getPrevisao2(String id_despesa, String condicao) {
        String sql = "select sum(fh.VL_ORCADA) from CONTABIL_FICHA_DESPESA fh\n"
                + "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = fh.ID_REGDESPESA\n"
                + "where fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and fh.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and substring(d.ID_DESPESA from 1 for 6) not in (" + id_despesa + ")" + condicao;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums revenue postings of type REO or ROA for the current organ and exercise. The joins climb
     * four ID_PARENTE levels from the form's revenue (d, s, a, r, f), so only revenues with at
     * least four ancestors are counted, and where_sql may refer to any of those aliases or fh.
     */
    private double getReceita(String where_sql) {
        String condicao = "";
        if (mensal) {
            condicao = "\nAND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            // Quarter filters here are cumulative from January, for example mes1 = 4 keeps months
            // 1 to 6. They also rely on ID_EXERCICIO to limit the rows to a single year.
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
                + "and l.ID_EXERCICIO = " + Global.exercicio + where_sql + condicao;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Works out the net movement of the accounts whose plan id starts with one of the id_conta
     * codes, comparing the first digito characters. It runs one sum for entries where such an
     * account is on the credit side and one for entries where it is on the debit side. Example:
     * credits 500 and debits 200 give 300 when creditar is true and -300 otherwise.
     */
    private double getDiario(String id_conta, int digito, boolean creditar, boolean inicial, String where_sql) {
        double resultado = 0;
        String condicao = "";
        // When inicial is true, only opening entries (type ABE, month 1) are read and the period
        // choice is ignored. Every call in exibirRelatorio passes false.
        if (inicial) {
            condicao = " and d.MES = 1 and d.TIPO = 'ABE'";
        } else if (mensal) {
            condicao = "\nAND d.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            if (mes1 == 1) {
                // The first quarter is limited to months 1 to 3. The other quarters use <= and so
                // add up from January, for example mes1 = 10 covers the whole year.
                condicao = " and extract(month from d.DATA) between 1 AND 3";
            } else if (mes1 == 4) {
                condicao = " and extract(month from d.DATA) <= 6";
            } else if (mes1 == 7) {
                condicao = " and extract(month from d.DATA) <= 9";
            } else if (mes1 == 10) {
                condicao = " and extract(month from d.DATA) <= 12";
            }
        }
        // The left joins keep journal entries that have no expense form, as long as where_sql does
        // not filter on fh or de. condicao and where_sql are appended in that order and must each
        // begin with whitespace.
        String sql = "select sum(d.VALOR) from CONTABIL_DIARIO d\n"
                + "inner join CONTABIL_PLANO_CONTA pc ON pc.ID_REGPLANO = d.ID_CREDORA\n"
                + "left join CONTABIL_FICHA_DESPESA fh on fh.id_ficha = d.id_ficha and fh.ID_ORGAO = d.ID_ORGAO and fh.ID_EXERCICIO = d.ID_EXERCICIO\n"
                + "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = fh.ID_REGDESPESA\n"
                + "where d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and d.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and substring(pc.ID_PLANO from 1 for " + digito + ") in (" + id_conta + ")" + condicao + where_sql;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        double vl_credito = Util.extrairDouble(lin[0]);

        // Same filters as the credit query, but the account is matched on the debit side
        // (ID_DEVEDORA) instead of the credit side.
        sql = "select sum(d.VALOR) from CONTABIL_DIARIO d\n"
                + "inner join CONTABIL_PLANO_CONTA pd ON pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "left join CONTABIL_FICHA_DESPESA fh on fh.id_ficha = d.id_ficha and fh.ID_ORGAO = d.ID_ORGAO and fh.ID_EXERCICIO = d.ID_EXERCICIO\n"
                + "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = fh.ID_REGDESPESA\n"
                + "where d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and d.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and substring(pd.ID_PLANO from 1 for " + digito + ") in (" + id_conta + ")" + condicao + where_sql;

        qry = acesso.getVector(sql);
        lin = (Object[]) qry.get(0);
        double vl_debito = Util.extrairDouble(lin[0]);
        if (creditar) {
            resultado = vl_credito - vl_debito;
        } else {
            resultado = vl_debito - vl_credito;
        }
        return resultado;
    }

    /**
     * Works like getDiario with a fixed nine-character account match and credits minus debits. It
     * has no opening-balance option, and its quarter filter uses <= for every quarter, the first
     * one included.
     */
    private double getDisponibilidade(String id_conta, String where_sql) {
        double resultado = 0;
        String condicao = "";
        if (mensal) {
            condicao = "\nAND d.DATA BETWEEN " + data1_sql + " AND " + data2_sql;
        } else {
            if (mes1 == 1) {
                condicao = " and extract(month from d.DATA) <= 3";
            } else if (mes1 == 4) {
                condicao = " and extract(month from d.DATA) <= 6";
            } else if (mes1 == 7) {
                condicao = " and extract(month from d.DATA) <= 9";
            } else if (mes1 == 10) {
                condicao = " and extract(month from d.DATA) <= 12";
            }
        }
        String sql = "select sum(d.VALOR) from CONTABIL_DIARIO d\n"
                + "inner join CONTABIL_PLANO_CONTA pc ON pc.ID_REGPLANO = d.ID_CREDORA\n"
                + "left join CONTABIL_FICHA_DESPESA fh on fh.id_ficha = d.id_ficha and fh.ID_ORGAO = d.ID_ORGAO and fh.ID_EXERCICIO = d.ID_EXERCICIO\n"
                + "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = fh.ID_REGDESPESA\n"
                + "where d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and d.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and substring(pc.ID_PLANO from 1 for 9) in (" + id_conta + ")" + condicao + where_sql;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        double vl_credito = Util.extrairDouble(lin[0]);

        sql = "select sum(d.VALOR) from CONTABIL_DIARIO d\n"
                + "inner join CONTABIL_PLANO_CONTA pd ON pd.ID_REGPLANO = d.ID_DEVEDORA\n"
                + "left join CONTABIL_FICHA_DESPESA fh on fh.id_ficha = d.id_ficha and fh.ID_ORGAO = d.ID_ORGAO and fh.ID_EXERCICIO = d.ID_EXERCICIO\n"
                + "left join CONTABIL_DESPESA de on de.ID_REGDESPESA = fh.ID_REGDESPESA\n"
                + "where d.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and d.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and substring(pd.ID_PLANO from 1 for 9) in (" + id_conta + ")" + condicao + where_sql;

        qry = acesso.getVector(sql);
        lin = (Object[]) qry.get(0);
        double vl_debito = Util.extrairDouble(lin[0]);
        // Example: credits of 1000 and debits of 400 give an available balance of 600. If debits
        // exceed credits, the result is negative.
        resultado = vl_credito - vl_debito;
        return resultado;
    }
}
