/*
 * Builds a Jasper expense report in which each row of a caller-supplied query becomes one Tabela
 * bean. Each bean holds committed, liquidated and paid totals plus processed and unprocessed
 * figures, and each figure comes from its own SUM query keyed on the row's second column. The
 * constructor stores the SQL, titles and date range and shows a progress dialog. exibirRelatorio
 * must then be called: it runs getRelatorio, loads the agency header and crest, fills the compiled
 * template, and either opens a viewer or prints directly. data1 and data2 are shared by the lookup
 * methods and are pasted into their SQL as text.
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

public class RptDespesaSubelementoRPSISTN2 {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Query whose rows need at least five columns: index 0 función text, 1 the despesa id used by
     * every lookup, 2 recurso, 3 subcategoria, 4 categoria.
     */
    private String cmd = "";
    private String titulo = "";
    private String subtitulo ="";
    /**
     * True opens a JasperViewer window; false sends the report straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * Both values are concatenated as-is into BETWEEN clauses, so they must already be SQL date
     * literals in the form Util.parseSqlDate produces for the current SGBD.
     */
    private String data1,  data2;

    /**
     * A null date falls back to the bounds of Global.exercicio. For exercise year X, data1 becomes
     * the SQL form of 01/01/X and data2 that of 31/12/X.
     */
    public RptDespesaSubelementoRPSISTN2(Dialog dlg, Acesso a, Boolean visualizar, String sql, String titulo, String subtitulo, String tipo, String data1, String data2, int modelo) {
        acesso = a;
        ver_tela = visualizar;
        cmd = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        if (data1 == null) {
            this.data1 = Util.parseSqlDate("01/01/"+Global.exercicio, Global.gAcesso.getSgbd());
        } else {
            this.data1 = data1;
        }
        if (data2 == null) {
            this.data2 = Util.parseSqlDate("31/12/"+Global.exercicio, Global.gAcesso.getSgbd());
        } else {
            this.data2 = data2;
        }
        // The dialog starts with bounds 0..0; getRelatorio sets the real maximum once the row
        // count is known.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate repaint, because the database work that follows runs on this same
        // thread and would otherwise delay painting.
        progress.update(progress.getGraphics());
    }

    public synchronized void exibirRelatorio() {
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
        /* gera relatório */
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        /* obtém dados do órgão */
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte brasao_bytes[] = null;
        try {
            // The result of next() is not checked. If the agency has no row, getString throws and
            // the catch block runs. orgao, cidade, estado and the crest then stay null, and the
            // report is still generated.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                // Runs in finally so the statement is closed whether or not the read succeeded.
                qry.getStatement().close();
            } catch (Exception e) {
            }
        }
        // logo
        ImageIcon brasao = new ImageIcon();
        // Without crest bytes the empty ImageIcon yields a null image, so the "logo" parameter is
        // null.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        /* obtém nome do usuário e data atual */
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // parâmetros
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        // Passed as text because Global.exercicio is numeric here.
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);


        JasperPrint impressao = null;
        // gera relatorio 

        InputStream input = null;
        try {
            input = getClass().getResourceAsStream("/rpt/despesasubelementoSISTN.jasper");
            // Any failure while loading the template, filling, viewing or printing ends in the
            // catch block below, which shows an error dialog.
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {
                // The false argument keeps the JVM running when the viewer window is closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden before printing. printReport is called with false,
                // so it prints without showing a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
        // Reached on success and on failure alike. In the viewer branch the progress dialog stays
        // open until this point.
        progress.dispose();
    }

    /**
     * Each row triggers five queries: one each in getEmpenhado, getLiquidado and getPagamento, and
     * two in getResto. For example, 10 rows cost 50 round trips, plus the initial query.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        Vector qry = acesso.getVector(cmd);
        // The maximum is size - 1 so that the last index reaches it. An empty result sets -1, and
        // the loop then never runs.
        progress.setMaxProgress(qry.size() - 1);

        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            tab.setFuncao(Util.extrairStr(itm[0]));
            tab.setRecurso(Util.extrairStr(itm[2]));
            tab.setSubcategoria(Util.extrairStr(itm[3]));
            tab.setCategoria(Util.extrairStr(itm[4]));
            // The same despesa id, column 1, keys all four lookups. Column 1 itself is not stored
            // in the bean.
            double vl_empenhado = getEmpenhado(Util.extrairStr(itm[1]));
            double vl_liquidado = getLiquidado(Util.extrairStr(itm[1]));
            double vl_pago = getPagamento(Util.extrairStr(itm[1]));
            tab.setEmpenhado(vl_empenhado);
            tab.setLiquidado(vl_liquidado);
            tab.setPago(vl_pago);
            // Index 0 holds the processed amount and index 1 the unprocessed amount, which is why
            // they are read in this crossed order.
            Double vetProcessado[] = getResto(Util.extrairStr(itm[1]));
            tab.setNprocessado(vetProcessado[1]);
            tab.setProcessado(vetProcessado[0]);
            lista.add(tab);
        }
        return lista;
    }

    /**
     * Sums commitment values of types EMO and EOA for the exercise, the despesa id and the
     * data1..data2 range. The two joins through CONTABIL_FUNCAO are inner joins, so a commitment
     * whose ficha has no function with a parent is left out. An aggregate always returns one row,
     * so get(0) is safe to call.
     */
    public double getEmpenhado(String id) {
        String sql = "";
        String condicao = "";

        condicao = " AND EM.DATA BETWEEN " + this.data1 + " AND " + this.data2;

        sql = "SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                 + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
               + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO\n\n"
                + "WHERE EM.ID_EXERCICIO = " + Global.exercicio + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA')" + "\nAND D.ID_DESPESA = " + Util.quotarStr(id) + condicao;
        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Neither query applies a date range here, because condicao stays empty. The first query
     * totals EMR commitments of the exercise. The second totals liquidations of type EMR or SER
     * dated in the exercise's calendar year. Unprocessed equals the first total minus the second.
     * Example: 1000 committed and 300 liquidated gives [300, 700]. Because SER enters only the
     * second sum, the difference can be negative.
     */
    public Double[] getResto(String id) {
        String sql, condicao = "";
        sql = "SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO\n\n"
                + "WHERE EM.ID_EXERCICIO = " + Global.exercicio + "\nAND EM.TIPO_DESPESA IN ('EMR')" + "\nAND D.ID_DESPESA = " + Util.quotarStr(id) + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        double valor_resto = Util.extrairDouble(lin[0]);

        sql =
                "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO\n"
                + "WHERE EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio + "\n"
                + "AND EM.ID_EXERCICIO = " + Global.exercicio + "\n" + "AND EM.TIPO_DESPESA IN ('EMR', 'SER')" + "\n" + "AND D.ID_DESPESA = " + Util.quotarStr(id) + condicao;
        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        double valor_processado = Util.extrairDouble(lin[0]);

        double valor_nao_processado = valor_resto - valor_processado;

        Double vetRetorno[] = new Double[2];
        vetRetorno[0] = valor_processado;
        vetRetorno[1] = valor_nao_processado;

        return vetRetorno;
    }

    /**
     * Filters twice: on the calendar year extracted from L.DATA and on the data1..data2 range.
     * Entries must match both. The type list adds SEO and SOA to the codes used by getEmpenhado.
     */
    public double getLiquidado(String id) {
        String sql, condicao = "";

        condicao = " AND L.DATA BETWEEN " + this.data1 + " AND " + this.data2;

        sql = "SELECT SUM(L.VALOR)\n" + "FROM CONTABIL_LIQUIDACAO L \n" + "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO\n" + "WHERE EXTRACT(YEAR FROM L.DATA) = " + Global.exercicio + "\n" + "AND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + "\n" + "AND D.ID_DESPESA = " + Util.quotarStr(id) + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Unlike getLiquidado, this restricts by P.ID_EXERCICIO rather than by the year of the payment
     * date, and then applies the data1..data2 range.
     */
    public double getPagamento(String id) {
        String sql, condicao = "";

        condicao = " AND P.DATA BETWEEN " + this.data1 + " AND " + this.data2;

        sql = "SELECT SUM(P.VALOR)\n" + "FROM CONTABIL_PAGAMENTO P \n" + "INNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \n" + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n" + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO\n" + "WHERE P.ID_EXERCICIO = " + Global.exercicio + "\n" + "AND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + "\n" + "AND D.ID_DESPESA = " + Util.quotarStr(id) + condicao;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Bean read by JRBeanCollectionDataSource through its getters. Renaming a getter changes the
     * property name and breaks the matching field in the compiled template. It is an inner,
     * non-static class, so instances need an enclosing report object, as in getRelatorio.
     */
    public class Tabela {

        private String recurso;
        private double empenhado;
        private double liquidado;
        private double pago;
        private String funcao;
        /**
         * Holds the value from getResto index 1: EMR commitments minus EMR and SER liquidations.
         */
        private double nprocessado;
        /**
         * Holds the value from getResto index 0: EMR and SER liquidations in the exercise year.
         */
        private double processado;
        private String subcategoria;
        private String categoria;

        public String getCategoria() {
            return categoria;
        }

        public void setCategoria(String categoria) {
            this.categoria = categoria;
        }

        public String getSubcategoria() {
            return subcategoria;
        }

        public void setSubcategoria(String subcategoria) {
            this.subcategoria = subcategoria;
        }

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
