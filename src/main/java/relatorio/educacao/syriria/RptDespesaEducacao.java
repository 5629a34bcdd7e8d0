/*
 * Builds an education expenditure report with JasperReports, then either shows it in a viewer or
 * sends it straight to the printer. The constructor stores the period and opens a progress dialog.
 * The period is a date range when mensal is true, otherwise a quarter identified by its starting
 * month. exibirRelatorio reads the organ's header data, fills the report parameters, calls
 * getReport for the rows and fills the compiled template. getReport lists the expense records and,
 * for each row, runs five separate SUM queries: getPrevisao twice, then getEmpenhada, getLiquidada
 * and getPaga. Each of these methods reads the period fields set in the constructor.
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

public class RptDespesaEducacao {

    private Acesso acesso;

    private DlgProgresso progress;

    /**
     * In quarterly mode mes1 picks the quarter, and only 1, 4, 7 and 10 add a period filter or
     * title. Any other value leaves the title unset and the queries unrestricted by month. mes2 is
     * read only by getPrevisao in mensal mode.
     */
    private int mes1, mes2;

    /**
     * Assigned only when mensal is true, otherwise null. It is read only inside the mensal
     * branches of the query methods.
     */
    private String data2_sql;

    private String data1_sql;

    /**
     * The dates exactly as the caller passed them, kept for the report title.
     */
    private String data2;

    private String data1;

    private boolean mensal;

    /**
     * True opens a viewer, false prints directly. Passing a null Boolean to the constructor makes
     * the unboxing at the viewer branch throw a NullPointerException.
     */
    private Boolean ver_tela = true;

    /**
     * The progress dialog becomes visible here, and only exibirRelatorio disposes it. Callers must
     * therefore call exibirRelatorio after constructing this object.
     */
    public RptDespesaEducacao(Dialog dlg, Acesso a, Boolean visualizar, int mes1, int mes2, boolean mensal, String data1, String data2) {

        this.acesso = a;

        this.ver_tela = visualizar;

        this.mensal = mensal;

        this.mes1 = mes1;

        this.mes2 = mes2;

        if (mensal) {

            // Parses the date text using the session's database kind, then reformats it as an SQL
            // date literal for Global.gAcesso's database kind. The result is concatenated directly
            // into BETWEEN clauses.
            this.data1_sql = Util.parseSqlDate(Util.extrairDate(data1, acesso.getSgbd()), Global.gAcesso.getSgbd());

            this.data2_sql = Util.parseSqlDate(Util.extrairDate(data2, acesso.getSgbd()), Global.gAcesso.getSgbd());

        }

        this.data1 = data1;

        this.data2 = data2;

        progress = new DlgProgresso(null);

        progress.getLabel().setText("Preparando relatório...");

        progress.setMinProgress(0);

        progress.setVisible(true);

        // Forces an immediate repaint so the label appears before the long work that follows on
        // the same thread.
        progress.update(progress.getGraphics());

    }

    public void exibirRelatorio() {

        InputStream gif_data = null;

        String cidade = null;

        String estado = null;

        String nome_orgao = null;

        // Only the first row is read. If the organ is missing, next() returns false and the
        // following getString throws. The catch then logs it and the header values stay null.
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

        } finally {

            // The statement is closed in the finally block whether or not the read succeeded.
            try {

                qry.getStatement().close();

            } catch (Exception e) {

                System.out.println("Falha ao fechar consulta do orgao. " + e);

            }

        }

        ImageIcon brasao = new ImageIcon();

        // With no stored image, brasao stays an empty icon and no "logo" parameter is passed.
        if (brasao_bytes != null) {

            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

        }

        // The footer text is the user name, then " - ", then the current date.
        String usuario_data = Global.Usuario.nome + " - ";

        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();

        // In mensal mode the title shows the raw date strings. In quarterly mode, for example,
        // mes1 = 7 gives "3º TRIMESTRE - " followed by Global.exercicio.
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

        // A RuntimeException from getReport disposes the dialog and then propagates out of this method.
        List mainLst;

        try {

            mainLst = getReport(parametros);

        } catch (RuntimeException e) {

            progress.dispose();

            throw e;

        }

        // Each map in the list becomes one report record, and its keys are the field names the
        // template reads.
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(mainLst);

        JasperPrint impressao = null;

        try {

            // The template is loaded from the classpath. The null check in the finally block only
            // guards the close call.
            InputStream input = getClass().getResourceAsStream("/rpt/despesa_educacao.jasper");

            try {

                impressao = JasperFillManager.fillReport(input, parametros, ds);

            } finally {

                if (input != null) {

                    input.close();

                }

            }

            // The viewer is created with exit-on-close false, so closing it does not end the
            // application. In the print branch the dialog is hidden first, because printReport is
            // called with the print dialog turned off.
            if (ver_tela) {

                JasperViewer viewer = new JasperViewer(impressao, false);

                viewer.setVisible(true);

            } else {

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
     * Runs the union query on a new transaction and returns one map per row with labels, five
     * amounts and five running totals. Progress maximum is fixed at 100, while the counter grows
     * by one per row.
     */
    public List getReport(Map param) {

        int i = 0;

        Map tab = null;

        List lst = new ArrayList(50);

        progress.setMaxProgress(100);

        // Fichas da funcao 12 (educacao): subfuncoes tipicas unidas as atipicas (122 e 306)
        String sql
                = "select distinct f.ID_FUNCAO as ID_FUNCAO, f.NOME as FUNCAO, sf.ID_FUNCAO as ID_SUBFUNCAO, sf.NOME as SUBFUNCAO, \n"
                + " R.ID_RECURSO, R.NOME AS RECURSO, d.ID_DESPESA, d.NOME as DESPESA, 'TIPICA' as TIPO, fh.ID_REGDESPESA, fh.ID_REGFUNCAO\n"
                + "from CONTABIL_FICHA_DESPESA fh\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = fh.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO f on f.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "inner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO\n"
                + "where fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + " and substring(sf.ID_FUNCAO from 1 for 3) in ('361', '367', '365', '366', '364', '363', '362')"
                + "\n and substring(f.ID_FUNCAO from 1 for 2) = '12'" + "\n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 1) = '2' "
                + "\n" + "union"
                + "\n" + "select distinct f.ID_FUNCAO as ID_FUNCAO, f.NOME as FUNCAO, sf.ID_FUNCAO as ID_SUBFUNCAO, sf.NOME as SUBFUNCAO, "
                + "\n R.ID_RECURSO, R.NOME AS RECURSO, d.ID_DESPESA, d.NOME as DESPESA, 'ATIPICA' as TIPO, fh.ID_REGDESPESA, fh.ID_REGFUNCAO"
                + "\n" + "from CONTABIL_FICHA_DESPESA fh"
                + "\n" + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = fh.ID_REGDESPESA"
                + "\n" + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = fh.ID_REGFUNCAO"
                + "\n" + "inner join CONTABIL_FUNCAO f on f.ID_REGFUNCAO = sf.ID_PARENTE"
                + "\n" + "inner join CONTABIL_RECURSO r on r.ID_RECURSO = fh.ID_APLICACAO"
                + "\n" + "where fh.ID_EXERCICIO = " + Global.exercicio + " and fh.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\n" + " and substring(sf.ID_FUNCAO from 1 for 3) in ('122', '306')"
                + "\n" + " and substring(f.ID_FUNCAO from 1 for 2) = '12'" + "\n"
                + "and substring(fh.ID_APLICACAO FROM 3 FOR 1) = '2' "
                + "\norder by 1, 9 DESC, 3, 5, 7";

        EddyConnection c = null;

        try {

            // This connection serves only the main query. The per-row sums run through
            // acesso.getVector instead.
            c = acesso.novaTransacao();

            ResultSet rs = c.createEddyStatement().executeQuery(sql);

            double total1 = 0.00;

            double total2 = 0.00;

            double total3 = 0.00;

            double total4 = 0.00;

            double total5 = 0.00;

            // Rows arrive ordered by function id, then TIPO descending so TIPICA rows come before
            // ATIPICA, then subfunction, resource and expense id. The running totals below
            // accumulate in that order, so the last row carries the grand totals.
            while (rs.next()) {

                tab = new HashMap(10);

                tab.put("funcao", rs.getString("FUNCAO"));

                tab.put("tipo", rs.getString("TIPO"));

                tab.put("subfuncao", rs.getString("SUBFUNCAO"));

                tab.put("recurso", rs.getString("ID_RECURSO") + " " + rs.getString("RECURSO"));

                tab.put("titulo", rs.getString("ID_DESPESA") + " " + rs.getString("DESPESA"));

                // valor1 comes from getPrevisao with inicial true and valor2 with inicial false.
                // Both are looked up by the expense code ID_DESPESA. The three executed amounts
                // are looked up by the record key ID_REGDESPESA.
                double valor1 = getPrevisao(rs.getString("ID_DESPESA"), true, rs.getString("ID_REGFUNCAO"), rs.getString("ID_RECURSO"));

                total1 += valor1;

                tab.put("valor1", valor1);

                double valor2 = getPrevisao(rs.getString("ID_DESPESA"), false, rs.getString("ID_REGFUNCAO"), rs.getString("ID_RECURSO"));

                total2 += valor2;

                tab.put("valor2", valor2);

                double valor3 = getEmpenhada(rs.getString("ID_REGDESPESA"), rs.getString("ID_REGFUNCAO"), rs.getString("ID_RECURSO"));

                total3 += valor3;

                tab.put("valor3", valor3);

                double valor4 = getLiquidada(rs.getString("ID_REGDESPESA"), rs.getString("ID_REGFUNCAO"), rs.getString("ID_RECURSO"));

                total4 += valor4;

                tab.put("valor4", valor4);

                double valor5 = getPaga(rs.getString("ID_REGDESPESA"), rs.getString("ID_REGFUNCAO"), rs.getString("ID_RECURSO"));

                total5 += valor5;

                tab.put("valor5", valor5);

                // Advances the bar once per row, starting at 0.
                progress.setProgress(i++);

                // Totais acumulados ate a linha corrente
                tab.put("total1", total1);

                tab.put("total2", total2);

                tab.put("total3", total3);

                tab.put("total4", total4);

                tab.put("total5", total5);

                lst.add(tab);

            }

            // The statement is closed only on the success path. The connection itself is closed in
            // the finally block either way.
            rs.getStatement().close();

            return lst;

        } catch (SQLException ex) {

            // Wrapped unchecked so exibirRelatorio can dispose the progress dialog before the
            // exception propagates.
            throw new RuntimeException(ex);

        } finally {

            try {

                if (c != null) {

                    c.close();

                }

            } catch (SQLException ex) {

                ex.printStackTrace();

            }

        }

    }

    /**
     * Sums commitments of types EMO and EOA for one ficha combination. The period rule is shared
     * with the other sum methods. Mensal filters by the date range and quarter 1 keeps months 1 to
     * 3. Quarters 2 to 4 are cumulative from January, e.g. mes1 = 7 keeps months up to 9.
     */
    private double getEmpenhada(String id_despesa, String id_funcao, String id_recurso) {

        String condicao = "";

        if (mensal) {

            condicao = "\nAND e.DATA BETWEEN " + data1_sql + " AND " + data2_sql;

        } else if (mes1 == 1) {

            condicao = " AND EXTRACT(MONTH FROM e.DATA) BETWEEN 1 AND 3";

        } else if (mes1 == 4) {

            condicao = " AND EXTRACT(MONTH FROM e.DATA) <= 6";

        } else if (mes1 == 7) {

            condicao = " AND EXTRACT(MONTH FROM e.DATA) <= 9";

        } else if (mes1 == 10) {

            condicao = " AND EXTRACT(MONTH FROM e.DATA) <= 12";

        }

        // id_despesa and id_funcao are concatenated unquoted, so they must be numeric text.
        // id_recurso goes through Util.quotarStr.
        String sql = "select sum(E.VALOR) from CONTABIL_EMPENHO e\n"
                + "inner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "where E.TIPO_DESPESA IN ('EMO', 'EOA')\n"
                + "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and FH.ID_REGDESPESA = " + id_despesa + "\n"
                + "and FH.ID_REGFUNCAO = " + id_funcao + "\n"
                + "and FH.ID_APLICACAO = " + Util.quotarStr(id_recurso) + condicao;

        Vector qry = acesso.getVector(sql);

        // SUM without GROUP BY always returns exactly one row, so get(0) holds even when nothing
        // matches. The column is then NULL, and its conversion is left to Util.extrairDouble.
        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);

    }

    /**
     * Sums liquidations joined to their commitments. It works like getEmpenhada, but the date
     * filter uses the liquidation date and the accepted commitment types add SEO and SOA.
     */
    private double getLiquidada(String id_despesa, String id_funcao, String id_recurso) {

        String condicao = "";

        if (mensal) {

            condicao = "\nAND l.DATA BETWEEN " + data1_sql + " AND " + data2_sql;

        } else if (mes1 == 1) {

            condicao = " AND EXTRACT(MONTH FROM l.DATA) BETWEEN 1 AND 3";

        } else if (mes1 == 4) {

            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 6";

        } else if (mes1 == 7) {

            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 9";

        } else if (mes1 == 10) {

            condicao = " AND EXTRACT(MONTH FROM l.DATA) <= 12";

        }

        // For each liquidation, only its parent commitment's ficha, organ and year decide whether
        // it is counted.
        String sql
                = "select sum(l.VALOR) from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                + "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and FH.ID_REGDESPESA = " + id_despesa + "\n"
                + "and FH.ID_REGFUNCAO = " + id_funcao + "\n"
                + "and FH.ID_APLICACAO = " + Util.quotarStr(id_recurso) + condicao;

        Vector qry = acesso.getVector(sql);

        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);

    }

    /**
     * Sums payments joined to their commitments. The accepted commitment types match getLiquidada,
     * and the date filter uses the payment date.
     */
    private double getPaga(String id_despesa, String id_funcao, String id_recurso) {

        String condicao = "";

        if (mensal) {

            condicao = "\nAND p.DATA BETWEEN " + data1_sql + " AND " + data2_sql;

        } else if (mes1 == 1) {

            condicao = " AND EXTRACT(MONTH FROM p.DATA) BETWEEN 1 AND 3";

        } else if (mes1 == 4) {

            condicao = " AND EXTRACT(MONTH FROM p.DATA) <= 6";

        } else if (mes1 == 7) {

            condicao = " AND EXTRACT(MONTH FROM p.DATA) <= 9";

        } else if (mes1 == 10) {

            condicao = " AND EXTRACT(MONTH FROM p.DATA) <= 12";

        }

        // A payment is counted once per matching row. Its commitment supplies the ficha link to
        // the expense, function and resource being summed.
        String sql = "select sum(p.VALOR) from CONTABIL_PAGAMENTO p\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = p.ID_REGEMPENHO\n"
                + "inner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n"
                + "where E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')\n"
                + "and E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and FH.ID_REGDESPESA = " + id_despesa + "\n"
                + "and FH.ID_REGFUNCAO = " + id_funcao + "\n"
                + "and FH.ID_APLICACAO = " + Util.quotarStr(id_recurso) + condicao;

        Vector qry = acesso.getVector(sql);

        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);

    }

    /**
     * Sums the budgeted amounts for the expense code, function and resource, filtering on the
     * numeric MES column rather than on a date. In mensal mode only mes2 is used, with no lower
     * bound. For example, mes2 = 5 keeps months 1 to 5 and ignores mes1.
     */
    private double getPrevisao(String id_despesa, boolean inicial, String id_funcao, String id_recurso) {

        String condicao = "";

        if (mensal) {

            condicao = " AND l.MES <= " + mes2;

        } else if (mes1 == 1) {

            condicao = " and l.MES BETWEEN 1 AND 3";

        } else if (mes1 == 4) {

            condicao = " and l.MES <= 6";

        } else if (mes1 == 7) {

            condicao = " and l.MES <= 9";

        } else if (mes1 == 10) {

            condicao = " and l.MES <= 12";

        }

        // Dotacao inicial: somente previsoes de especie 'I'
        if (inicial) {

            condicao += " and l.ESPECIE = 'I'";

        }

        // id_despesa is placed inside IN ( ) unquoted, so the text must already be a valid SQL
        // value list.
        String sql = "select sum(L.VALOR) from CONTABIL_PREVISAO_DESPESA L\n"
                + "inner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = L.ID_FICHA and FH.ID_ORGAO = L.ID_ORGAO and FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "where l.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and l.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and d.ID_DESPESA IN (" + id_despesa + ")\n"
                + "and FH.ID_REGFUNCAO = " + id_funcao + "\n"
                + "and FH.ID_APLICACAO = " + Util.quotarStr(id_recurso) + condicao;

        Vector qry = acesso.getVector(sql);

        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);

    }

}
