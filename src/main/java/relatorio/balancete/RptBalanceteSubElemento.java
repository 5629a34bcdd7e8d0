/*
 * Builds a monthly budget-execution report per expense sub-element, then shows it on screen or
 * prints it. getRelatorio lists the distinct sub-elements that have 'EMO' commitments for the
 * exercise and organ filter. For each one it runs six aggregate queries: committed, settled and
 * paid amounts, each for the chosen month alone and up to that month. It packs the results into
 * Tabela beans. exibirRelatorio wraps those beans in a JasperReports bean data source, adds header
 * and signature parameters read from the organ and exercise tables, fills the compiled template
 * and opens a viewer or prints. The progress dialog opened by the constructor is advanced by
 * getRelatorio and disposed at the end of exibirRelatorio.
 */
package relatorio.balancete;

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

public class RptBalanceteSubElemento {

    private Acesso acesso;
    private DlgProgresso progress;
    private String cmd = "";
    /**
     * Month number used by every aggregate query: a monthly figure matches this month exactly, a
     * cumulative one matches months up to it, so 3 gives March alone or January to March.
     */
    private int mes;
    /**
     * Concatenated unquoted into the SQL, so it must be numeric year text; the template parameter
     * "exercicio" and the mask choice use Global.exercicio instead.
     */
    private String exercicio;
    private String titulo;
    private String orgao;
    /**
     * Placed verbatim inside "IN ( ... )" in every query, so it must already be a valid SQL value
     * list of organ ids.
     */
    private String where;
    
    /**
     * True opens a JasperViewer; false sends the report straight to the printer.
     */
    private Boolean ver_tela = true;

    /**
     * Opens the progress dialog at once; update(getGraphics()) forces a paint so the label shows
     * before the work that follows runs on the same thread.
     */
    public RptBalanceteSubElemento(Dialog dlg, Acesso a, Boolean visualizar,int mes, String exercicio, String titulo, String where) {
        acesso = a;
        ver_tela = visualizar;
        this.mes= mes;
        this.exercicio = exercicio;
        this.titulo = titulo;
        this.where = where;
        
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * The outer try/finally disposes the progress dialog on every path; exceptions thrown outside
     * the inner catch blocks still reach the caller, after the dialog is closed.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;
        try {
        // All per-row queries run here, before any header data is read, so the progress bar covers
        // the slow part.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        // A failure reading the organ row is only logged; name, city, state and crest stay null
        // and the report is still filled with empty header values.
        try {
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) 
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        // Footer text in the form "user name - current date", with the date formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        Map parametros = new HashMap();
        parametros.put("subtitulo", "REFERÊNCIA: " + titulo + "/" + exercicio);
        parametros.put("municipio", cidade);
        // The "logo" key is only added when crest bytes exist, so the template receives null for
        // it otherwise.
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);

        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));

        // Reads the three signers and their titles from the exercise row of Global.exercicio; they
        // are passed on unchanged as six parameters.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");

        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);
        
        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        JasperPrint impressao = null;

        try {
            // The compiled template is loaded from the classpath; the inner finally closes the
            // stream whether or not filling succeeds.
            InputStream input = this.getClass().getResourceAsStream("/rpt/balancetesubelemento.jasper");
            try {
                impressao = JasperFillManager.fillReport(input, parametros , ds);
            } finally {
                if (input != null) input.close();
            }
            if (ver_tela) {
                // The false argument keeps the application running when the viewer window is
                // closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The dialog is hidden before printing; printReport with false prints without
                // showing a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // Any fill, view or print failure is reported to the user and logged here, not
            // rethrown.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        } finally {
        progress.dispose();
        }

    }

    /**
     * Returns one Tabela per sub-element, in ID_DESPESA order; each row costs six extra database
     * round trips.
     */
    public List getRelatorio() {

        List lista = new ArrayList();

        // DISTINCT keeps one row per sub-element even when it has many commitments; only
        // sub-elements with at least one 'EMO' commitment get a row, although the sums below also
        // count other types.
        String sql = "SELECT DISTINCT D.ID_DESPESA, D.NOME, D.ID_REGDESPESA \n" +
"FROM CONTABIL_EMPENHO E" +
"\nINNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" +
"\nWHERE E.ID_EXERCICIO = " + exercicio + " AND E.ID_ORGAO IN (" + where + ")"+
"\nAND E.TIPO_DESPESA = 'EMO' "+
"\nORDER BY D.ID_DESPESA";
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);

        // The maximum is size minus one because progress is set with the zero-based row index; an
        // empty result gives -1 and the loop body never runs.
        progress.setMaxProgress(qry.size() - 1);

        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object itm[] = (Object[]) qry.get(i);
            Tabela tab = new Tabela();

            // The display mask depends on Global.exercicio: before 2013 it has 8 digit
            // placeholders, from 2013 on 11, with the name appended after a space.
            if(Global.exercicio < 2013)
                tab.setDespesa(Util.mascarar("#.#.##.##.##", Util.extrairStr(itm[0])) + " " + Util.extrairStr(itm[1]));
            else
                tab.setDespesa(Util.mascarar("#.#.##.##.##.###", Util.extrairStr(itm[0])) + " " + Util.extrairStr(itm[1]));
            
            // itm[2] (ID_REGDESPESA) is the key for all six sums; true asks for the month alone,
            // false for the year to date.
            double vl_valor1 = getEmpenhado(Util.extrairStr(itm[2]),true);
            double vl_valor2 = getEmpenhado(Util.extrairStr(itm[2]),false);
            
            tab.setValor1(vl_valor1);
            tab.setValor2(vl_valor2);

            double vl_valor3 = getLiquidado(Util.extrairStr(itm[2]),true);
            double vl_valor4 = getLiquidado(Util.extrairStr(itm[2]),false);
            
            tab.setValor3(vl_valor3);
            tab.setValor4(vl_valor4);
            
            // Cumulative committed minus cumulative settled, e.g. 1000.00 committed and 600.00
            // settled gives 400.00.
            double saldo1 = vl_valor2 - vl_valor4;
            tab.setSaldo1(saldo1);

            double vl_valor5 = getPagamento(Util.extrairStr(itm[2]),true);
            double vl_valor6 = getPagamento(Util.extrairStr(itm[2]),false);
            tab.setValor5(vl_valor5);
            tab.setValor6(vl_valor6);

            // Cumulative settled minus cumulative paid, e.g. 600.00 settled and 450.00 paid gives
            // 150.00.
            tab.setDivida(vl_valor4 - vl_valor6);
            lista.add(tab);
        }
        return lista;
    }

    /**
     * Sums commitments of types 'EMO' and 'EOA' for the exercise, organ list and sub-element; the
     * year comes from ID_EXERCICIO and the month from the commitment date.
     */
    public double getEmpenhado(String id_despesa, boolean mensal) {
        String condicao = "";
        
        if(mensal)
            condicao = " AND EXTRACT(MONTH FROM E.DATA) = " + mes;
        else
            condicao = " AND EXTRACT(MONTH FROM E.DATA) <= " + mes;
        
        String sql = "SELECT SUM(E.VALOR)\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "WHERE E.ID_EXERCICIO = " + exercicio + "\n"
                + "AND E.ID_ORGAO IN (" + where + ")"
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA') "
                + "\nAND D.ID_REGDESPESA = " + Util.quotarStr(id_despesa) + condicao;
        
        // SUM without GROUP BY always returns exactly one row, NULL when nothing matches, so
        // get(0) has a row and the value goes through Util.extrairDouble.
        Vector qry = acesso.getMatrizPura(sql);

        Object lin[] = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums settlements whose commitment matches the organ list and sub-element; types 'SEO' and
     * 'SOA' count here too, and the year comes from the settlement date itself rather than an
     * exercise id.
     */
    public double getLiquidado(String id_despesa,boolean mensal) {
        String condicao = "";
        
        if(mensal)
            condicao = " AND EXTRACT(MONTH FROM L.DATA) = " + mes;
        else
            condicao = " AND EXTRACT(MONTH FROM L.DATA) <= " + mes;
        
        // Settlement to commitment to expense joins: each settlement is attributed to the
        // sub-element of its commitment.
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO\n"
                + "WHERE EXTRACT(YEAR FROM L.DATA) = " + exercicio + "\n"
                + "AND EM.ID_ORGAO IN (" + where + ")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                + "\nAND D.ID_REGDESPESA = " + Util.quotarStr(id_despesa) + condicao;
        
        Vector qry = acesso.getMatrizPura(sql);

        Object lin[] = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums payments of commitments in the organ list and sub-element, with the same four types as
     * settlements; the year comes from the payment's ID_EXERCICIO and the month from its date.
     */
    public double getPagamento(String id_despesa,boolean mensal) {
        String condicao = "";
        
        if(mensal)
            condicao = " AND EXTRACT(MONTH FROM P.DATA) = " + mes;
        else
            condicao = " AND EXTRACT(MONTH FROM P.DATA) <= " + mes;
        
        String sql = "SELECT SUM(P.VALOR)\n"
                + "FROM CONTABIL_PAGAMENTO P \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = EM.ID_SUBELEMENTO\n"
                + "WHERE P.ID_EXERCICIO = " + exercicio + "\n"
                + "AND EM.ID_ORGAO IN (" + where + ")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                + "\nAND D.ID_REGDESPESA = " + Util.quotarStr(id_despesa)+ condicao;
        
        Vector qry = acesso.getMatrizPura(sql);

        Object lin[] = (Object[]) qry.get(0);

        return Util.extrairDouble(lin[0]);
    }


    /**
     * Bean read through its getters by JRBeanCollectionDataSource, so template field names must
     * match these property names. getRelatorio sets only despesa, valor1 to valor6, saldo1 and
     * divida: valor1/valor2 are committed, valor3/valor4 settled, valor5/valor6 paid, odd numbers
     * monthly and even numbers cumulative. The other properties keep Java defaults, zero or null.
     */
    public class Tabela {

        private int ficha;
        private String funcional;
        private String unidade;
        private String despesa;
        private double orcada;
        private double movimento;
        private double especial;
        private double recurso;
        private double valor1;
        private double valor2;
        /**
         * Separate from saldo1, which holds the committed-minus-settled balance; this one is not
         * set in this file.
         */
        private double saldo;
        private double valor3;
        private double valor4;
        private double saldo1;
        private double valor5;
        private double valor6;
        private double divida;

        public int getFicha() {
            return ficha;
        }

        public void setFicha(int ficha) {
            this.ficha = ficha;
        }

        public String getUnidade() {
            return unidade;
        }

        public void setUnidade(String unidade) {
            this.unidade = unidade;
        }

        public String getDespesa() {
            return despesa;
        }

        public void setDespesa(String despesa) {
            this.despesa = despesa;
        }

        public double getOrcada() {
            return orcada;
        }

        public void setOrcada(double orcada) {
            this.orcada = orcada;
        }

        public double getMovimento() {
            return movimento;
        }

        public void setMovimento(double movimento) {
            this.movimento = movimento;
        }

        public double getEspecial() {
            return especial;
        }

        public void setEspecial(double especial) {
            this.especial = especial;
        }

        public double getValor1() {
            return valor1;
        }

        public void setValor1(double valor1) {
            this.valor1 = valor1;
        }

        public double getValor2() {
            return valor2;
        }

        public void setValor2(double valor2) {
            this.valor2 = valor2;
        }

        public double getSaldo() {
            return saldo;
        }

        public void setSaldo(double saldo) {
            this.saldo = saldo;
        }

        public double getValor3() {
            return valor3;
        }

        public void setValor3(double valor3) {
            this.valor3 = valor3;
        }

        public double getValor4() {
            return valor4;
        }

        public void setValor4(double valor4) {
            this.valor4 = valor4;
        }

        public double getDivida() {
            return divida;
        }

        public void setDivida(double divida) {
            this.divida = divida;
        }

        public double getRecurso() {
            return recurso;
        }

        public void setRecurso(double recurso) {
            this.recurso = recurso;
        }

        public String getFuncional() {
            return funcional;
        }

        public void setFuncional(String funcional) {
            this.funcional = funcional;
        }

        public double getSaldo1() {
            return saldo1;
        }

        public void setSaldo1(double saldo1) {
            this.saldo1 = saldo1;
        }

        public double getValor5() {
            return valor5;
        }

        public void setValor5(double valor5) {
            this.valor5 = valor5;
        }

        public double getValor6() {
            return valor6;
        }

        public void setValor6(double valor6) {
            this.valor6 = valor6;
        }
    }

}
