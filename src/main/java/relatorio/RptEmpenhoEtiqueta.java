/*
 * Builds a list of label rows from a caller-supplied SQL query, then fills one of three compiled
 * Jasper templates with it and either previews or prints the result. The constructor opens a
 * progress dialog at once, getRelatorio advances it while reading query rows, and exibirRelatorio
 * disposes it when done. Each row also triggers separate queries for annulled amounts and four
 * retention totals, which are combined into gross and net values on the Tabela bean. The only
 * shared state is the access object, the query text, the output flag, the template choice and the
 * progress dialog.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptEmpenhoEtiqueta {

    private Acesso acesso;
    private DlgProgresso progress;
    private String sql = "";
    /**
     * When true the filled report opens in a viewer window; when false it is sent straight to the
     * printer.
     */
    private Boolean ver_tela = true;
    /**
     * Picks the template: 1, 2 and 3 each map to one .jasper resource in exibirRelatorio.
     */
    private int modelo;

    /**
     * The progress dialog is shown here, before any query runs, so it must be disposed later
     * through exibirRelatorio.
     */
    public RptEmpenhoEtiqueta(Dialog dlg, Acesso a, Boolean visualizar, String sql, int modelo) {
        acesso = a;
        ver_tela = visualizar;
        this.sql = sql;
        this.modelo = modelo;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando etiquetas...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog immediately so its text is visible while the following work blocks the
        // calling thread.
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {

        // The list is built before the try block, so errors while querying are not caught by the
        // handler below.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // Left empty: the templates receive no parameters, only the bean fields.
        Map parametros = new HashMap();
        JasperPrint impressao = null;
        try {
            InputStream input = null;
            // Any modelo other than 1, 2 or 3 leaves input null when it reaches fillReport.
            if (modelo == 1) {
                input = this.getClass().getResourceAsStream("/rpt/empenhoetiqueta.jasper");
            } else if (modelo == 2) { 
                input = this.getClass().getResourceAsStream("/rpt/empenhoetiqueta1.jasper");
            } else if(modelo == 3){
                input = this.getClass().getResourceAsStream("/rpt/empenhoetiqueta3.jasper");
            }
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {
                // The false argument keeps closing the viewer from exiting the application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // Hidden only on the print path; in preview mode the dialog stays until the
                // dispose call after the try.
                progress.setVisible(false);
                // Passing false prints without showing a print dialog.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar etiquetas!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Runs after both output paths and after a caught failure, releasing the dialog opened in
        // the constructor.
        progress.dispose();
    }

    /**
     * Reads the query rows by column position: 0 date, 1 empenho, 2 fornecedor, 3 ficha, 4
     * despesa, 5 value, 6 unidade, 7 due date, 9 and 10 the keys for annulments, 11 recurso, 12
     * the key for retentions, 13 OF. Column 8 is not read. Each row issues up to five extra
     * queries.
     */
    public List getRelatorio() {

        List lista = new ArrayList();
        Object[] lin;
        Vector vct = acesso.getVector(sql);
        // The maximum is the last index, so the bar is full when i reaches size - 1; with no rows
        // it becomes -1 and the loop body never runs.
        progress.setMaxProgress(vct.size() - 1);
        for (int i = 0; i < vct.size(); i++) {
            progress.setProgress(i);
            lin = (Object[]) vct.get(i);
            Tabela tab = new Tabela();

            tab.setData(Util.parseSqlToBrDate(lin[0]));
            tab.setEmpenho(Util.extrairStr(lin[1]));
            tab.setFornecedor(Util.extrairStr(lin[2]));
            tab.setFicha(Util.formatar("0000", lin[3]));
            tab.setDespesa(Util.extrairStr(lin[4]));
            tab.setUnidade(Util.extrairStr(lin[6]));
            tab.setOF(Util.mascarar("0000", Util.extrairStr(lin[13])));
            // valores
            double vl_empenho = Util.extrairDouble(lin[5]);
            tab.setValor(vl_empenho);
            tab.setVencto(Util.parseSqlToBrDate(lin[7]));
            // Annulled amounts come from a separate sum keyed by the values in columns 9 and 10.
            double vl_estorno = getEmpenhoAnulado(Util.extrairInteiro(lin[9]), Util.extrairInteiro(lin[10]));
            tab.setEstorno(vl_estorno);
            // The annulled sum is added, not subtracted, so the stored sign of those values
            // decides its effect; e.g. value 1000.00 and estorno 150.00 give bruto 1150.00.
            tab.setBruto(vl_empenho + vl_estorno);
            tab.setRecurso(Util.extrairStr(lin[11]));
            // retenções
            double vl_irrf = getRetencaoIRRF(Util.extrairStr(lin[12]));
            tab.setIrrf(vl_irrf);
            double vl_inss = getRetencaoINSS(Util.extrairStr(lin[12]));
            tab.setInss(vl_inss);

            double vl_outro = getRetencaoOutro(Util.extrairStr(lin[12]));
            tab.setOutro(vl_outro);
            double vl_iss = getRetencaoISS(Util.extrairStr(lin[12]));
            tab.setIss(vl_iss);

            // Net equals gross minus the four retentions; e.g. gross 1000.00 with irrf 15.00, inss
            // 110.00, iss 50.00, outro 0 gives 825.00.
            tab.setLiquido((vl_empenho + vl_estorno) - (vl_irrf + vl_inss + vl_iss + vl_outro));

            lista.add(tab);
        }
        return lista;
    }

    /**
     * Sums the VALOR of 'EOA' rows for the current Global organ and exercise and the given id and
     * number; an aggregate without GROUP BY always yields one row, so get(0) reads it, and when
     * nothing matches that sum is SQL NULL handed to Util.extrairDouble.
     */
    public double getEmpenhoAnulado(int id_empenho, int numero) {
        Object[] lin;
        //Valores anulados do empenho
        String sql_empenho = "select sum(VALOR) from CONTABIL_EMPENHO \n"
                + "where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and ID_EXERCICIO = " + Global.exercicio + "\n"
                + "and TIPO_DESPESA IN ('EOA') and ID_EMPENHO = " + id_empenho + "\n"
                + "and NUMERO = " + numero;
        Vector qry = acesso.getVector(sql_empenho);
        lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Returns 0 for an empty id; otherwise id is inserted into the SQL text as given.
     */
    private double getRetencaoIRRF(String id) {

        if (id.length() == 0) {
            return 0;
        }
        Object[] lin;
        // The join reaches the plan code through the extra ficha; the last condition keeps
        // retentions whose liquidation id is at or after the newest liquidation marked ANULACAO =
        // 'S' for the same empenho, all of them when none exists (coalesce compares the id with
        // itself), and those with no liquidation.
        String sql_irrf = "SELECT SUM(R.VALOR) AS TOTAL\n"
                + "FROM CONTABIL_RETENCAO R\n"
                + "INNER JOIN CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND F.TIPO_FICHA = R.TIPO_FICHA\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = F.ID_REGPLANO\n"
                + "WHERE F.TIPO_FICHA = 'O' AND P.ID_PLANO IN ('411120431', '411120434')\n"
                + "AND ID_REGEMPENHO = " + id + " and (R.ID_LIQUIDACAO >= "
                + "coalesce((select max(LL.ID_LIQUIDACAO) from "
                + "CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and "
                + "LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null)";

        Vector qry = acesso.getVector(sql_irrf);
        lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);

    }

    /**
     * Same shape and liquidation filter as getRetencaoIRRF, but restricted to ficha type 'E' and
     * its own two plan codes.
     */
    private double getRetencaoINSS(String id) {
        if (id.length() == 0) {
            return 0;
        }
        Object[] lin;
        String sql_inss = "SELECT SUM(R.VALOR) AS TOTAL\n"
                + "FROM CONTABIL_RETENCAO R\n"
                + "INNER JOIN CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND F.TIPO_FICHA = R.TIPO_FICHA\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = F.ID_REGPLANO\n"
                + "WHERE F.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('211110100', '211110200')\n"
                + "AND ID_REGEMPENHO = " + id + " and (R.ID_LIQUIDACAO >= "
                + "coalesce((select max(LL.ID_LIQUIDACAO) from "
                + "CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and "
                + "LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null)";

        Vector qry = acesso.getVector(sql_inss);
        lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);

    }

    /**
     * Same shape as getRetencaoINSS with ficha type 'E' and a different pair of plan codes.
     */
    private double getRetencaoISS(String id) {
        if (id.length() == 0) {
            return 0;
        }
        Object[] lin;
        String sql_iss = "SELECT SUM(R.VALOR) AS TOTAL\n"
                + "FROM CONTABIL_RETENCAO R\n"
                + "INNER JOIN CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND F.TIPO_FICHA = R.TIPO_FICHA\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = F.ID_REGPLANO\n"
                + "WHERE F.TIPO_FICHA = 'E' AND P.ID_PLANO IN ('111305000', '211140200')\n"
                + "AND ID_REGEMPENHO = " + id + " and (R.ID_LIQUIDACAO >= "
                + "coalesce((select max(LL.ID_LIQUIDACAO) from "
                + "CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and "
                + "LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null)";

        Vector qry = acesso.getVector(sql_iss);
        lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);

    }

    /**
     * Has no ficha type filter and excludes all six codes used by the three other lookups; since
     * those three code pairs do not overlap, any retention row is counted in at most one of the
     * four totals.
     */
    private double getRetencaoOutro(String id) {
        if (id.length() == 0) {
            return 0;
        }
        Object[] lin;
        String sql_outro = "SELECT SUM(R.VALOR) AS TOTAL\n"
                + "FROM CONTABIL_RETENCAO R\n"
                + "INNER JOIN CONTABIL_FICHA_EXTRA F ON F.ID_EXTRA = R.ID_EXTRA AND F.ID_ORGAO = R.ID_ORGAO AND F.ID_EXERCICIO = R.ID_EXERCICIO AND F.TIPO_FICHA = R.TIPO_FICHA\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = F.ID_REGPLANO\n"
                + "WHERE P.ID_PLANO NOT IN ('211110100', '211110200', '411120431', '411120434', '111305000', '211140200')\n"
                + "AND ID_REGEMPENHO = " + id + " and (R.ID_LIQUIDACAO >= "
                + "coalesce((select max(LL.ID_LIQUIDACAO) from "
                + "CONTABIL_LIQUIDACAO LL where LL.ID_REGEMPENHO = R.ID_REGEMPENHO and "
                + "LL.ANULACAO = 'S'), R.ID_LIQUIDACAO) or R.ID_LIQUIDACAO is null)";

        Vector qry = acesso.getVector(sql_outro);
        lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);

    }

    /**
     * Bean rows for JRBeanCollectionDataSource, which reads each template field through the getter
     * of the same property name.
     */
    public class Tabela {

        /**
         * String fields hold text already formatted by getRelatorio, such as the converted dates.
         */
        private String empenho, OF, fornecedor, unidade, data, ficha, despesa, vencto, recurso;
        private double valor, estorno, bruto, inss, liquido, outro, compl, irrf, iss;

        public String getEmpenho() {
            return empenho;
        }

        public void setEmpenho(String empenho) {
            this.empenho = empenho;
        }

        public String getFornecedor() {
            return fornecedor;
        }

        public void setFornecedor(String fornecedor) {
            this.fornecedor = fornecedor;
        }

        public String getUnidade() {
            return unidade;
        }

        public void setUnidade(String unidade) {
            this.unidade = unidade;
        }

        public double getValor() {
            return valor;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getFicha() {
            return ficha;
        }

        public void setFicha(String ficha) {
            this.ficha = ficha;
        }

        public String getDespesa() {
            return despesa;
        }

        public void setDespesa(String despesa) {
            this.despesa = despesa;
        }

        public double getBruto() {
            return bruto;
        }

        public void setBruto(double bruto) {
            this.bruto = bruto;
        }

        public double getEstorno() {
            return estorno;
        }

        public void setEstorno(double estorno) {
            this.estorno = estorno;
        }

        public String getVencto() {
            return vencto;
        }

        public void setVencto(String vencto) {
            this.vencto = vencto;
        }

        public String getRecurso() {
            return recurso;
        }

        public void setRecurso(String recurso) {
            this.recurso = recurso;
        }

        public double getCompl() {
            return compl;
        }

        public void setCompl(double compl) {
            this.compl = compl;
        }

        public double getInss() {
            return inss;
        }

        public void setInss(double inss) {
            this.inss = inss;
        }

        public double getIrrf() {
            return irrf;
        }

        public void setIrrf(double irrf) {
            this.irrf = irrf;
        }

        public double getLiquido() {
            return liquido;
        }

        public void setLiquido(double liquido) {
            this.liquido = liquido;
        }

        public double getOutro() {
            return outro;
        }

        public void setOutro(double outro) {
            this.outro = outro;
        }

        /**
         * Under JavaBeans naming a getter with two leading capitals keeps the property name as
         * written, so the template field must be OF, not oF.
         */
        public String getOF() {
            return OF;
        }

        public void setOF(String OF) {
            this.OF = OF;
        }

        public double getIss() {
            return iss;
        }

        public void setIss(double iss) {
            this.iss = iss;
        }
    }
}
