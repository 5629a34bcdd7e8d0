/*
 * Builds a Jasper report that lists, for each function and subfunction pair returned by a
 * caller-supplied query, sums of CONTABIL_EMPENHO, CONTABIL_LIQUIDACAO and CONTABIL_PAGAMENTO
 * values. The constructor stores that query, the date bounds and a function filter, then opens a
 * progress dialog. exibirRelatorio calls getRelatorio, which runs the query and, per row, calls
 * five aggregate methods to fill one Tabela bean. Each aggregate method builds its own SQL from
 * the shared fields data1, data2 and condicao plus Global.exercicio. exibirRelatorio then adds
 * header data from CONTABIL_ORGAO, fills the compiled report, shows or prints it, and finally
 * disposes the progress dialog.
 */
package relatorio;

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

/**
 * One instance serves one report run: the progress dialog opened in the constructor is disposed at
 * the end of exibirRelatorio, so the instance is not reusable afterwards.
 */
public class RptDespesasFuncaoSISTN {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Caller's row query; each returned row must have at least four columns, read as function id,
     * function name, subfunction id and subfunction name by getRelatorio.
     */
    private String cmd = "";
    private String titulo = "";
    private String subtitulo = "";
    private String sql_tipo = "";
    private String sql_empe = "";
    /**
     * True opens a JasperViewer window; false sends the report straight to the printer.
     */
    private Boolean ver_tela = true;

    private boolean comQuebra;
    /**
     * Comma-separated list pasted verbatim inside an IN (...) on fu.ID_FUNCAO; an empty string
     * skips that filter. It must not be null, since every query builder calls equals on it.
     */
    private String condicao;
    /**
     * data1 and data2 are concatenated unquoted into BETWEEN clauses, so they must already be
     * valid SQL date literals for the target database.
     */
    private String data1;
    private String data2;

    public RptDespesasFuncaoSISTN(Dialog dlg, Acesso acessoBanco, Boolean visualizar, String sql,
                                  String titulo, String subtitulo, String data1, String data2,
                                  boolean comQuebra, String condicao) {

        this.acesso = acessoBanco;
        this.ver_tela = visualizar;
        this.cmd = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.comQuebra = comQuebra;
        this.data1 = data1;
        this.data2 = data2;
        this.condicao = condicao;

        // The dialog is created and shown here, before any query runs, so the user sees it during
        // the whole fetch in getRelatorio.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog immediately; the following work runs on the same thread and would
        // otherwise delay the first repaint.
        progress.update(progress.getGraphics());
        sql_tipo = "'EMR', 'ERA', 'SER', 'SRA'";
        // sql_empe is the TIPO_DESPESA list used by the non SQL Server branch of
        // getRestoNaoProcessado.
        sql_empe = "'EMR'";
    }

    public synchronized void exibirRelatorio() {
        String orgao = null, cidade = null, secretaria = null,
                setor = null, estado = null;
        // All detail queries run here, before the header lookup, so the progress bar covers the
        // slow part.
        List lista = getRelatorio();

        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // Header lookup for the current Global.Orgao.id; only the first row is read.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If no row or a read fails, the exception is only logged and orgao, estado and the
            // image bytes stay null, so the report still fills with empty header fields.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                java.sql.Statement st = qry.getStatement();
                qry.close();
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                System.out.println("Falha ao fechar consulta. " + e);
            }
        }
        // An empty ImageIcon is kept when no bytes were read, so the logo parameter gets whatever
        // that icon holds as its image.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text is the user name, a dash, and today's date formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data = usuario_data + Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        // secretaria and setor are never assigned, so these parameters are always null.
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);

        JasperPrint impressao = null;
        try {

            // The compiled report is loaded from the classpath; a missing resource or fill error
            // falls into the catch below and shows an error dialog.
            InputStream input = getClass().getResourceAsStream("/rpt/despesasporfuncaoSISTN.jasper");

            impressao = JasperFillManager.fillReport(input, parametros, ds);
            // JasperViewer is created with exit-on-close off, so closing it leaves the application
            // running.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // Hidden before printing so it does not sit over the print job; printReport with
                // false prints without a printer dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Runs after both the success and the error paths, so the dialog always closes once
        // filling was attempted.
        progress.dispose();
    }

    /**
     * Returns one Tabela per row of cmd, in query order; each row costs five extra database
     * queries.
     */
    public List getRelatorio() {
        List lista = new ArrayList();

        Vector qry = acesso.getVector(cmd);

        // Progress runs from 0 to size minus 1, matching the loop index; an empty result sets the
        // maximum to -1 and the loop body never runs.
        progress.setMaxProgress(qry.size() - 1);

        for (int i = 0; i < qry.size(); i++) {

            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            // With row {"10", "Saúde", "301", "Atenção Básica"}, funcao becomes "10 - Saúde".
            tab.setFuncao(Util.extrairStr(itm[0]) + " - " + Util.extrairStr(itm[1]));
            // Same row gives recurso "10.301 Atenção Básica"; itm[2] is concatenated directly, not
            // through Util.extrairStr.
            tab.setRecurso(Util.extrairStr(itm[0]) + "." + itm[2] + " " + Util.extrairStr(itm[3]));

            // Function id and subfunction id from this row select the amounts in every aggregate
            // method below.
            double vl_empenhado = getEmpenhado(Util.extrairStr(itm[0]), Util.extrairStr(itm[2]));
            double vl_liquidado = getLiquidado(Util.extrairStr(itm[0]), Util.extrairStr(itm[2]));
            double vl_pago = getPagamento(Util.extrairStr(itm[0]), Util.extrairStr(itm[2]));

            tab.setEmpenhado(vl_empenhado);
            tab.setLiquidado(vl_liquidado);
            tab.setPago(vl_pago);
            // Both resto amounts ignore data1 and data2 and filter only by Global.exercicio.
            tab.setNprocessado(getRestoNaoProcessado(Util.extrairStr(itm[0]),Util.extrairStr(itm[2])));
            tab.setProcessado(getRestoProcessado(Util.extrairStr(itm[0]),Util.extrairStr(itm[2])));


            lista.add(tab);
        }


        return lista;
    }

    /**
     * Sums EM.VALOR for TIPO_DESPESA 'EMO' and 'EOA' in the current exercise, dated between data1
     * and data2.
     */
    public double getEmpenhado(String id_funcao, String sub_funcao) {
        String condicao="";
        // This local condicao holds the date range; the field filter is referenced as
        // this.condicao inside the query.
        condicao = " AND EM.DATA BETWEEN " + data1 + " AND " + data2;
        // The inner joins up the CONTABIL_DESPESA parent chain (D, E, M, G, C) and to
        // CONTABIL_RECURSO mean only fichas whose despesa has four ancestor levels and a matching
        // recurso are counted.
        String sql = "SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE EM.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND EM.TIPO_DESPESA IN (" + "'EMO', 'EOA'" + ")"
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao)
                + (this.condicao.equals("") ? "" : "\nAND fu.ID_FUNCAO IN (" + this.condicao+")")
                +condicao;

        Vector qry = acesso.getMatrizPura(sql);

        // A SUM without GROUP BY yields exactly one row; when nothing matches its value is SQL
        // NULL, which goes through Util.extrairDouble.
        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums L.VALOR of liquidations dated between data1 and data2 and in the year Global.exercicio,
     * for commitments of types 'EMO', 'EOA', 'SEO' and 'SOA'.
     */
    public double getLiquidado(String id_funcao, String sub_funcao) {
        String condicao= "";


        // As in getEmpenhado, the local condicao is the date clause and this.condicao is the
        // function list.
        condicao = " AND L.DATA BETWEEN " + data1 + " AND " + data2;
        String sql = "SELECT SUM(L.VALOR)\n" +
                "FROM CONTABIL_LIQUIDACAO L \n" +
                "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n" +
                "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" +
                "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n" +
                "WHERE EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio+"\n" +
                "AND EM.TIPO_DESPESA IN (" + "'EMO', 'EOA', 'SEO', 'SOA'" + ")" +
                "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao) +
                (this.condicao.equals("") ? "" : "\nAND fu.ID_FUNCAO IN (" + this.condicao+")") +
                "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao) +
                "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao)
                +condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums P.VALOR for payments of the current exercise dated between data1 and data2, same four
     * commitment types as getLiquidado.
     */
    public double getPagamento(String id_funcao, String sub_funcao) {
        // Date clause is kept in where_sql here, so the plain name condicao below refers to the
        // field.
        String where_sql = " AND P.DATA BETWEEN " + data1 + " AND " + data2;
        String sql = "SELECT SUM(P.VALOR)\n" +
                "FROM CONTABIL_PAGAMENTO P \n" +
                "INNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \n" +
                "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" +
                "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n" +
                "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n" +
                "WHERE P.ID_EXERCICIO = " + Global.exercicio + "\n" +
                "AND EM.TIPO_DESPESA IN (" + "'EMO', 'EOA', 'SEO', 'SOA'" + ")" +
                (condicao.equals("") ? "" : "\nAND fu.ID_FUNCAO IN (" + condicao + ")")+
                "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                +"\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao)
                +where_sql;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }


    /**
     * Sums liquidations of current-exercise commitments of types 'EMR' and 'SER' whose liquidation
     * date falls in the year Global.exercicio; no date range and no despesa or recurso joins
     * apply.
     */
    public double getRestoProcessado(String id_funcao, String sub_funcao){
        String sql = "select sum(l.valor) \n" +
                "from CONTABIL_LIQUIDACAO l \n" +
                "join CONTABIL_EMPENHO ee on ee.ID_REGEMPENHO = l.ID_REGEMPENHO\n" +
                "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EE.ID_FICHA AND FH.ID_ORGAO = EE.ID_ORGAO AND FH.ID_EXERCICIO = EE.ID_EXERCICIO\n" +
                "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n" +
                "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n" +
                "where ee.ID_EXERCICIO = "+ Global.exercicio+"\n" +
                "and fu.ID_FUNCAO = "+Util.quotarStr(id_funcao)+"\n" +
                "and sf.ID_FUNCAO = "+Util.quotarStr(sub_funcao)+"\n" +
                "and ee.TIPO_DESPESA IN ('EMR', 'SER')\n" +
                "and extract(year from l.data) = " + Global.exercicio+
                (condicao.equals("") ? "" : "\nAND fu.ID_FUNCAO IN (" + condicao + ")");
        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Returns commitment value minus liquidations made in the year, restricted to commitments with
     * no liquidation in that year; the SQL differs by database.
     */
    public double getRestoNaoProcessado(String id_funcao, String sub_funcao){
        String sql="";
        // The SQL Server branch uses year() and groups by commitment, giving one row per
        // commitment; the other branch uses extract(year from ...) and returns one aggregated row.
        if(acesso.isSqlServer()){
            // Each grouped row is that commitment's sum(em.valor) minus its correlated liquidation
            // total, with coalesce turning no liquidations into 0.
            sql = "select\n" +
                    " sum(em.valor) - \n" +
                    " (select coalesce(sum(l.valor), 0) \n" +
                    "\t\tfrom contabil_liquidacao l \n" +
                    "\t\tjoin contabil_empenho ee on ee.id_regempenho = l.id_regempenho \n" +
                    "\t    where ee.id_empenho = em.id_empenho and ee.id_exercicio = em.id_exercicio and ee.id_orgao = em.id_orgao \n" +
                    "\t    and ee.tipo_despesa in ('emr', 'ser') and year ( l.data) = "+Global.exercicio+")\t\n" +
                    " from contabil_empenho em\n" +
                    " inner join contabil_ficha_despesa fh on fh.id_ficha = em.id_ficha and fh.id_orgao = em.id_orgao and fh.id_exercicio = em.id_exercicio\n" +
                    " inner join contabil_funcao sf on sf.id_regfuncao = fh.id_regfuncao\n" +
                    " inner join contabil_funcao fu on fu.id_regfuncao = sf.id_parente\n" +
                    " inner join contabil_despesa d on d.id_regdespesa = fh.id_regdespesa\n" +
                    " inner join contabil_despesa e on e.id_regdespesa = d.id_parente\n" +
                    " inner join contabil_despesa m on m.id_regdespesa = e.id_parente\n" +
                    " inner join contabil_despesa g on g.id_regdespesa = m.id_parente\n" +
                    " inner join contabil_despesa c on c.id_regdespesa = g.id_parente\n" +
                    " inner join contabil_recurso r on r.id_recurso = fh.id_aplicacao\n" +
                    " where em.id_exercicio = "+Global.exercicio+
                    "and fu.id_funcao = "+Util.quotarStr(id_funcao)+
                    "and sf.id_funcao = "+Util.quotarStr(sub_funcao)+
                    " and em.tipo_despesa in ('emr') and em.id_regempenho not in \n" +
                    " (select id_regempenho from contabil_liquidacao where year ( data) = "+  Global.exercicio+")\n" +
                    (condicao.equals("") ? "" : "\nAND fu.ID_FUNCAO IN (" + condicao + ")")+
                    " group by em.id_empenho ,em.id_exercicio, em.id_orgao";

        }else{
            // Here the subtraction is done inside a single aggregate: SUM of all values minus the
            // sum of each row's correlated liquidation total.
            sql = "SELECT SUM(EM.VALOR) - sum((select coalesce( sum(l.valor) , 0)\n" +
                    "from CONTABIL_LIQUIDACAO l join CONTABIL_EMPENHO ee on ee.ID_REGEMPENHO = l.ID_REGEMPENHO\n" +
                    "where ee.ID_EMPENHO = em.ID_EMPENHO and ee.ID_EXERCICIO = em.ID_EXERCICIO \n" +
                    "and ee.ID_ORGAO = em.ID_ORGAO\n" +
                    "and ee.TIPO_DESPESA IN ('EMR', 'SER')\n" +
                    "and extract(year from l.data) = "+ Global.exercicio+" ))" +
                    "\nFROM CONTABIL_EMPENHO EM" +
                    "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO" +
                    "\ninner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO" +
                    "\ninner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE" +
                    "\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA" +
                    "\nINNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE" +
                    "\nINNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE" +
                    "\nINNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE" +
                    "\nINNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE" +
                    "\nINNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO" +
                    "\nwhere em.ID_EXERCICIO = "+ Global.exercicio+
                    "\nand fu.ID_FUNCAO = "+Util.quotarStr(id_funcao)+
                    "\nand sf.ID_FUNCAO = "+Util.quotarStr(sub_funcao)+
                    "\nand em.TIPO_DESPESA IN ("+ sql_empe+")" +
                    "\nand em.id_regempenho not in (select ID_REGEMPENHO from CONTABIL_LIQUIDACAO where extract(year from data) = "+ Global.exercicio+")"+
                    (condicao.equals("") ? "" : "\nAND fu.ID_FUNCAO IN (" + condicao + ")");


        }

        // Unlike the other aggregates, this result may have many rows, so every row is read.
        Vector qry = acesso.getMatrizPura(sql, false);
        double total = 0;
        // Adding the rows handles both branches: many grouped rows or one aggregated row; an empty
        // result returns 0. For rows 500 and 120 the total is 620.
        for (int i = 0; i < qry.size(); i++) {
            Object[] lin = (Object[]) qry.get(i);
            total += Util.extrairDouble(lin[0]);
        }
        return total;
    }

    /**
     * Bean read by JRBeanCollectionDataSource through its getters, so the property names must
     * match the field names in the compiled report. It is an inner class, so instances are created
     * from an enclosing report object, as in getRelatorio.
     */
    public class Tabela {

        /**
         * recurso and funcao hold the display labels built in getRelatorio; the doubles hold the
         * five amounts, defaulting to 0.0 until set.
         */
        private String recurso, funcao;
        private double empenhado, liquidado, pago, processado, nprocessado;


        public double getNprocessado() {
            return nprocessado;
        }

        public void setNprocessado(double nprocessado) {
            this.nprocessado = nprocessado;
        }

        public double getProcessado() {
            return processado;
        }

        public void setProcessado(double processado) {
            this.processado = processado;
        }

        public String getFuncao() {
            return funcao;
        }

        public void setFuncao(String funcao) {
            this.funcao = funcao;
        }

        public String getRecurso() {
            return recurso;
        }

        public void setRecurso(String recurso) {
            this.recurso = recurso;
        }

        public double getEmpenhado() {
            return empenhado;
        }

        public void setEmpenhado(double empenhado) {
            this.empenhado = empenhado;
        }

        public double getLiquidado() {
            return liquidado;
        }

        public void setLiquidado(double liquidado) {
            this.liquidado = liquidado;
        }

        public double getPago() {
            return pago;
        }

        public void setPago(double pago) {
            this.pago = pago;
        }
    }


}
