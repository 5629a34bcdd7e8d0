/*
 * Builds and shows or prints a monthly personnel-expense report: the constructor stores the
 * filters and opens a progress dialog, then exibirRelatorio reads the organ's header data, calls
 * getQuadro1 to fill the report parameters, and fills the Jasper template from a one-row year
 * query. getQuadro1 gathers every figure through private query helpers that each run one SUM
 * statement and read its single row. All helpers share the same mes, mensal and empenhada fields,
 * so one instance yields figures for one consistent period and basis. Callers are expected to
 * construct the object and then call exibirRelatorio once, since that call disposes the progress
 * dialog.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptPercentualPessoal {

    /**
     * Data access used for every query; the helpers depend on getQuery returning a ResultSet and
     * getVector returning a Vector of Object[] rows.
     */
    private Acesso acesso;
    private DlgProgresso progress;
    private int mes;
    /**
     * Unboxed in exibirRelatorio's if, so a null passed to the constructor would throw
     * NullPointerException there; true opens a viewer, false sends the report straight to the
     * printer.
     */
    private Boolean ver_tela = true;
    /**
     * Supplied by the caller and placed in the report unchanged: valor1 fills both val17 and
     * val21, and valor2 fills val19.
     */
    private double valor1, valor2;
    /**
     * mensal picks a single month (= mes) over a running total (<= mes); empenhada picks
     * commitment amounts over liquidation amounts; isServico and notPasep each switch one specific
     * figure in getQuadro1 and getEmpenhada.
     */
    private boolean mensal, empenhada, isServico, notPasep;

    public RptPercentualPessoal(Acesso acesso, Boolean visualizar, int mes, double valor1, double valor2,
            boolean mensal, boolean empenhada, boolean isServico, boolean notPasep) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.mes = mes;
        this.valor1 = valor1;
        this.valor2 = valor2;
        this.mensal = mensal;
        this.isServico = isServico;
        this.notPasep = notPasep;
        // The dialog is shown as soon as the object is built and stays visible until
        // exibirRelatorio disposes it, so an instance whose exibirRelatorio is never called leaves
        // it open.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate repaint so the label appears before the queries that follow block
        // the calling thread.
        progress.update(progress.getGraphics());
        this.empenhada = empenhada;
    }

    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String titulo_nome = null;
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "
                + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The return of next() is not checked; if the organ row is missing, the getters throw,
            // the catch logs it, and the name, city, state and coat-of-arms values stay null.
            qry.next();
            titulo_nome = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        fecharQuery(qry);
        ImageIcon brasao = new ImageIcon();
        // Only a non-null blob becomes an image, and "logo" is added to the parameters only in
        // that case, so the template sees no logo key when the organ has no coat of arms.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", titulo_nome);
        parametros.put("titulo", estado);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        // Combines the month, formatted with the pattern "00", and the current exercise year into
        // the reference caption.
        parametros.put("exercicio", "REFERÊNCIA: " + Util.formatar("00", mes) + "/" + String.valueOf(Global.exercicio));
        if (brasao_bytes != null) {
            parametros.put("img", gif_data); // Imagem
        }
        // All the numeric parameters are computed here, before the template is filled; each helper
        // inside runs its own query, which makes this the slow step the progress dialog tracks.
        getQuadro1(parametros);
        // The data source only needs one row for the current year so the template prints once;
        // every figure arrives through parametros rather than through this query's columns.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;
        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            // The compiled template is read from the classpath; if the resource is absent or the
            // fill fails, the catch below shows an error dialog instead of a report.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/mensalpessoal.jasper"),
                    parametros, jrRS);
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // Hidden before printing so the dialog does not sit over the printing step; in
                // viewer mode it is disposed right after the viewer opens.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);

        }
        // Runs whether or not the fill succeeded, because the catch does not return; the dialog is
        // disposed on both paths too.
        fecharQuery(qry);
        progress.dispose();
    }

    /**
     * Null-tolerant close that logs and swallows any failure, so closing never interrupts report
     * generation.
     */
    private void fecharQuery(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            System.out.println("Falha ao fechar consulta. " + e);
        }
    }

    /**
     * Fills the val parameters read by the template; the key numbers are not contiguous, and val12
     * and val24 depend on the isServico and notPasep flags. Progress is set to 0, 1 and 2 at three
     * checkpoints against a maximum of 3, since i++ passes the old value each time.
     */
    public void getQuadro1(Map param) {
        int i = 0;
        progress.setMaxProgress(3);
        param.put("val01", getArrecadada("P"));
        param.put("val03", getArrecadada("X"));
        param.put("val04", getArrecadada("A"));
        param.put("val05", getArrecadada("F"));
        param.put("val06", getArrecadada("E"));
        progress.setProgress(i++);
        param.put("val08", getDeducao("'12102907', '12102909', '12102911'"));
        param.put("val09", getDeducao("'19221000'"));
        param.put("val10", getRedutor());
        param.put("val11", getEmpenhada("319011"));
        param.put("val24", getEmpenhada("339047"));

        if (isServico) {
            param.put("val12", getEmpenhada("339036"));
        } else {
            // Keeps val12 present as a Double zero so the template receives a number whether or
            // not service expenses are included.
            param.put("val12", new Double(0.0));
        }

        param.put("val13", getEmpenhada("319013"));
        param.put("val14", getEmpenhada("319001"));
        param.put("val15", getEmpenhada("319003"));
        param.put("val16", getEmpenhada("319009"));
        param.put("val17", valor1);
        param.put("val18", getOutrasDespesas());

        progress.setProgress(i++);
        param.put("val19", valor2);
        param.put("val20", getSubelemento("31909416"));
        param.put("val21", valor1);
        param.put("val22", getSubelemento("31909403"));
        progress.setProgress(i++);
    }

    /**
     * Sums revenue entries of types REO and ROA for all organs of the given TIPO_ORGAO in the
     * current year, not only the logged-in organ. The joins climb two parent levels from the
     * record's revenue (D to S to A); S must start with '1' and A must not start with 95 or 97.
     * SUM without GROUP BY always returns exactly one row, so get(0) exists; when nothing matches,
     * that row holds NULL.
     */
    private double getArrecadada(String orgao) {
        String where_sql = "";
        // For example with mes = 3, mensal keeps only March entries, while the cumulative form
        // keeps January through March.
        if (mensal) {
            where_sql = "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        } else {
            where_sql = "\nAND EXTRACT(MONTH FROM L.DATA) <= " + mes;
        }
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND O.TIPO_ORGAO = " + Util.quotarStr(orgao) + "\n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 1) = '1'" + "\n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')" + where_sql;
        java.util.Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * The complement of getArrecadada's prefix rule: only revenues whose grandparent code starts
     * with 95 or 97, and restricted to the logged-in organ instead of an organ type.
     */
    private double getRedutor() {
        String where_sql = "";
        if (mensal) {
            where_sql = "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        } else {
            where_sql = "\nAND EXTRACT(MONTH FROM L.DATA) <= " + mes;
        }
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND SUBSTRING(A.ID_RECEITA FROM 1 FOR 2) IN ('95', '97')" + where_sql;
        java.util.Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * id_receita is inserted verbatim into an IN list, so callers pass already-quoted,
     * comma-separated codes, matched against the first 8 characters of the parent revenue code.
     * The fixed "<= mes" condition is always present; with mensal the appended "= mes" narrows it
     * to the single month, otherwise the two conditions coincide.
     */
    private double getDeducao(String id_receita) {
        String where_sql = "";
        if (mensal) {
            where_sql = "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        } else {
            where_sql = "\nAND EXTRACT(MONTH FROM L.DATA) <= " + mes;
        }
        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO \n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') \n"
                + "AND EXTRACT(MONTH FROM L.DATA) <= " + mes + "\n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND L.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN (" + id_receita + ")" + where_sql;
        java.util.Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums by the first 6 characters of the expense code for the logged-in organ. With empenhada
     * it totals commitment values by commitment date for types EMO and EOA; otherwise it totals
     * liquidations by liquidation date and also accepts SEO and SOA.
     */
    public double getEmpenhada(String id_despesa) {
        String where_sql = "";
        String sql = "";
        // Applies only to the 339047 figure: the added condition contradicts the prefix equality
        // below, so no rows match and val24 becomes the value Util.extrairDouble gives for a NULL
        // sum.
        if (notPasep && id_despesa.equals("339047")) {
            where_sql = "\nAND substring(D.ID_DESPESA from 1 for 6) <> '339047' ";
        }
        // where_sql is appended to with += here, so the notPasep condition set above is kept.
        if (empenhada) {
            if (mensal) {
                where_sql += "\nAND EXTRACT(MONTH FROM E.DATA) = " + mes;
            } else {
                where_sql += "\nAND EXTRACT(MONTH FROM E.DATA) <= " + mes;
            }
            sql = "SELECT SUM(E.VALOR)\n"
                    + "FROM CONTABIL_EMPENHO E \n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                    + "WHERE E.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) = " + Util.quotarStr(id_despesa) + "\n"
                    + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.TIPO_DESPESA IN ('EMO', 'EOA') "
                    + where_sql;
        } else {
            if (mensal) {
                where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
            } else {
                where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + mes;
            }
            sql = "SELECT SUM(L.VALOR)\n"
                    + "FROM CONTABIL_LIQUIDACAO L \n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON L.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                    + "WHERE E.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) = " + Util.quotarStr(id_despesa) + "\n"
                    + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                    + where_sql;
        }
        java.util.Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Totals expenses whose code starts with 3190, leaving out the listed six-digit prefixes,
     * several of which getQuadro1 reports separately; the empenhada and mensal switches behave as
     * in getEmpenhada.
     */
    public double getOutrasDespesas() {
        String where_sql = "";
        String sql = "";
        if (empenhada) {
            if (mensal) {
                where_sql = "\nAND EXTRACT(MONTH FROM E.DATA) = " + mes;
            } else {
                where_sql = "\nAND EXTRACT(MONTH FROM E.DATA) <= " + mes;
            }
            sql = "SELECT SUM(E.VALOR)\n"
                    + "FROM CONTABIL_EMPENHO E \n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                    + "WHERE E.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 4) = '3190'" + "\n"
                    + "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) NOT IN ('319011', '339036', '319013', '319001', '319003', '319009', '319091')" + "\n"
                    + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND E.TIPO_DESPESA IN ('EMO', 'EOA') "
                    + where_sql;
        } else {
            if (mensal) {
                where_sql = "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
            } else {
                where_sql = "\nAND EXTRACT(MONTH FROM L.DATA) <= " + mes;
            }
            sql = "SELECT SUM(L.VALOR)\n"
                    + "FROM CONTABIL_LIQUIDACAO L \n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON L.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                    + "WHERE E.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 4) = '3190'" + "\n"
                    + "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 6) NOT IN ('319011', '339036', '319013', '319001', '319003', '319009', '319091')" + "\n"
                    + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                    + where_sql;
        }
        java.util.Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Like getEmpenhada but matches the first 8 characters of the expense code and has no notPasep
     * exception; used for val20 and val22.
     */
    public double getSubelemento(String id_despesa) {
        String where_sql = "";
        String sql = "";
        if (empenhada) {
            if (mensal) {
                where_sql = "\nAND EXTRACT(MONTH FROM E.DATA) = " + mes;
            } else {
                where_sql = "\nAND EXTRACT(MONTH FROM E.DATA) <= " + mes;
            }
            sql = "SELECT SUM(E.VALOR)\n"
                    + "FROM CONTABIL_EMPENHO E \n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                    + "WHERE E.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 8) = " + Util.quotarStr(id_despesa) + "\n"
                    + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND E.TIPO_DESPESA IN ('EMO', 'EOA') "
                    + where_sql;
        } else {
            if (mensal) {
                where_sql = "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
            } else {
                where_sql = "\nAND EXTRACT(MONTH FROM L.DATA) <= " + mes;
            }
            sql = "SELECT SUM(L.VALOR)\n"
                    + "FROM CONTABIL_LIQUIDACAO L \n"
                    + "INNER JOIN CONTABIL_EMPENHO E ON L.ID_REGEMPENHO = E.ID_REGEMPENHO\n"
                    + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                    + "WHERE E.ID_EXERCICIO = " + Global.exercicio + "\n"
                    + "AND SUBSTRING(D.ID_DESPESA FROM 1 FOR 8) = " + Util.quotarStr(id_despesa) + "\n"
                    + "AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                    + where_sql;
        }
        java.util.Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

}
