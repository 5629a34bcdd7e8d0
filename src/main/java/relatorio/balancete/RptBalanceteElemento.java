/*
 * Builds a budget balance report with one row per expense element for a given month and exercise,
 * then shows it on screen or sends it to the printer. The constructor stores the filters and opens
 * a progress dialog. exibirRelatorio first calls getRelatorio, which runs one grouped query for
 * the budgeted amounts and then, for each row, calls the five helper queries to fill a Tabela
 * bean. It then reads the organ header and the signatures, fills the compiled Jasper template and
 * disposes the progress dialog that the constructor opened and getRelatorio advanced.
 */
package relatorio.balancete;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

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

public class RptBalanceteElemento {
    private Acesso acesso;//acesso ao banco de dados
    private DlgProgresso progress;
    private String cmd = "";

    /**
     * Month number concatenated into every helper query: the accumulated variants keep months up
     * to and including it, and the monthly variants keep only that month.
     */
    private int mes;
    /**
     * Concatenated unquoted into the SQL. Most queries compare it with an ID_EXERCICIO column, but
     * getLiquidado compares it with the year extracted from the settlement date, so it has to be a
     * plain year number there too.
     */
    private String exercicio;
    private String titulo;
    private String orgao;
    /**
     * Inserted verbatim between the parentheses of an SQL IN list on the organ id columns, so it
     * must already be a comma-separated list of values that is valid SQL in that position.
     */
    private String where;

    /**
     * Unboxed in exibirRelatorio; that happens inside its try block, so a null value ends in the
     * error dialog after the report has been filled.
     */
    private Boolean ver_tela = true;//se true mostra em tela, senão vai para impressora

    /**
     * The progress dialog opens here, before any query runs, and stays visible through the data
     * gathering until exibirRelatorio disposes it.
     */
    public RptBalanceteElemento(Acesso a, Boolean visualizar, int mes, String exercicio, String titulo, String where) { //de onde são passados os parâmetros de filtro
        acesso = a;
        ver_tela = visualizar;
        this.mes = mes;
        this.exercicio = exercicio;
        this.titulo = titulo;
        this.where = where;

        //exibe progresso
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog immediately so its label appears before the long queries start on the
        // same thread.
        progress.update(progress.getGraphics());        
    }
    /**
     * The local orgao hides the field of the same name, and setor stays null, so the "setor"
     * parameter always reaches the template as null.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;

        // The data is gathered first, so the progress bar advances during the per-row queries
        // before any header work is done.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // The header comes from Global.Orgao.id rather than from the where filter, so it names the
        // current organ even when where lists several.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO "
                + "FROM CONTABIL_ORGAO "
                + "WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;

        // Only the first row is read. Any exception here is only printed, and orgao, cidade,
        // estado and the logo keep null, so the report is still produced with an empty header.
        try {
            qry.next();
            orgao = qry.getString(1);//nome do orgao
            cidade = qry.getString(3);//cidade
            estado = qry.getString(4);//estado
            brasao_bytes = qry.getBytes(2);//logo
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // The "logo" parameter is set only when bytes were read; otherwise the template receives
        // no such key.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes!=null)
             brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

        // Builds the user's name, a dash and the current date in the form produced by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        
        Map parametros = new HashMap();
        // The subtitle is "REFERÊNCIA: " followed by titulo, a slash and the constructor's
        // exercicio, while the "exercicio" parameter below uses Global.exercicio instead.
        parametros.put("subtitulo", "REFERÊNCIA: "+titulo+"/"+exercicio);
        parametros.put("municipio", cidade);
        if (brasao_bytes!=null)
            parametros.put("logo", brasao.getImage());
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf((Global.exercicio)));

        // The signatures are read for Global.exercicio. Unlike the organ query, this code is
        // outside any try block, so its exceptions propagate to the caller before the dialog is
        // disposed.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 "
            + "FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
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

        
        if (brasao_bytes!=null) {
            parametros.put("img", gif_data);
        }

        // The template is loaded from the classpath. The finally block closes the stream whether
        // or not filling succeeds, and if the resource is absent the null stream goes to
        // fillReport, so any resulting exception reaches the catch below.
        JasperPrint impressao = null;
        try {
            InputStream input = getClass().getResourceAsStream("/rpt/balanceteelemento.jasper");

            try {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                if (input != null) {
                    input.close();
                }
            }

            // The false argument keeps the application running when the viewer window is closed.
            // On the printer path the dialog is hidden first, and printReport(…, false) prints
            // without showing a print dialog.
            if (ver_tela) {//em tela
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {//em impressora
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
     * Groups the budgeted amount (VL_ORCADA, with no month filter) by E, the parent of the expense
     * linked to each ficha, one row per E.ID_DESPESA and name, ordered by id. Because the joins up
     * to C are inner joins, a ficha is left out unless its expense has four ancestor levels. Each
     * row then costs eight more queries.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        String sql = "SELECT E.ID_DESPESA, E.NOME, SUM(FH.VL_ORCADA)\n" +
        "FROM CONTABIL_FICHA_DESPESA FH\n"+
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"+
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"+
        "WHERE FH.ID_EXERCICIO = "+exercicio+" AND FH.ID_ORGAO IN ("+where+")"+
        "\nGROUP BY E.ID_DESPESA, E.NOME"+
        "\nORDER BY E.ID_DESPESA";

        Vector qry = acesso.getMatrizPura(sql);

        // The maximum is the last index, so the bar reaches it on the final row; with no rows it
        // becomes -1 and the loop never runs.
        progress.setMaxProgress(qry.size() - 1);

        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);
            Tabela tab = new Tabela();
            // The id is formatted with the pattern "#.#.##.##" by Util.mascarar, and a space and
            // the element name are appended.
            tab.setDespesa(Util.mascarar("#.#.##.##", Util.extrairStr(itm[0])) +" "+Util.extrairStr(itm[1]));
            tab.setOrcada(Util.extrairDouble(itm[2]));

            double vl_movimento = getMovimento(Util.extrairStr(itm[0]));
            double vl_especial = getEspecial(Util.extrairStr(itm[0]));

            tab.setMovimento(vl_movimento);
            tab.setEspecial(vl_especial);
            // Resources equal budget plus ordinary/supplementary credits plus special credits, for
            // example 1000 + 200 + 50 = 1250.
            tab.setRecurso((Util.extrairDouble(itm[2]) + vl_movimento + vl_especial));


            //painel 1
            double vl_valor1 = getEmpenhado(Util.extrairStr(itm[0]), true);
            double vl_valor2 = getEmpenhado(Util.extrairStr(itm[0]), false);

            tab.setValor1(vl_valor1);
            tab.setValor2(vl_valor2);

            // The balance is recomputed from the same three values minus the accumulated
            // commitments, for example 1250 − 900 = 350.
            double saldo = (Util.extrairDouble(itm[2]) + vl_movimento + vl_especial) - vl_valor2;

            tab.setSaldo(saldo);

            //painel 2
            double vl_valor3 = getLiquidado(Util.extrairStr(itm[0]), true);
            double vl_valor4 = getLiquidado(Util.extrairStr(itm[0]), false);

            tab.setValor3(vl_valor3);
            tab.setValor4(vl_valor4);

            double saldo1 = vl_valor2 - vl_valor4;
            tab.setSaldo1(saldo1);

            //painel 3
            double vl_valor5 = getPagamento(Util.extrairStr(itm[0]), true);
            double vl_valor6 = getPagamento(Util.extrairStr(itm[0]), false);

            tab.setValor5(vl_valor5);
            tab.setValor6(vl_valor6);

            tab.setDivida(vl_valor4 - vl_valor6);

            lista.add(tab);
        }

        return lista;
    }

    /**
     * Sums the credits through month mes on fichas of type 'O' or 'S' for one element. An
     * aggregate without GROUP BY always returns one row, so get(0) exists; with no matching credit
     * the SUM is SQL NULL, and the result is whatever Util.extrairDouble makes of it. The year
     * comes from CR.ID_EXERCICIO, and the date only limits the month.
     */
    public double getMovimento(String id_despesa) {
        String condicao = "";
        condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= " + mes;

        String sql = "SELECT SUM(CR.VALOR) \n"+
        "FROM CONTABIL_CREDITO CR \n"+
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"+
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"+
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"+
        "WHERE FH.TIPO_FICHA IN ('O', 'S')\n"+
        "AND CR.ID_ORGAO IN ("+where+")"+
        "\nAND CR.ID_EXERCICIO = "+exercicio+
        "\nAND E.ID_DESPESA = "+Util.quotarStr(id_despesa)+condicao;

         Vector qry = acesso.getMatrizPura(sql);
         Object[] lin = (Object[]) qry.get(0);
         return Util.extrairDouble(lin[0]);
    }

    /**
     * Same query as getMovimento except that it keeps only fichas of type 'E', so the two methods
     * split the credits by ficha type.
     */
    public double getEspecial(String id_despesa) {
        String condicao = "";
        condicao = " AND EXTRACT(MONTH FROM CR.DATA) <= " + mes;

        String sql = "SELECT SUM(CR.VALOR) \n"+
        "FROM CONTABIL_CREDITO CR \n"+
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"+
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"+
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"+
        "WHERE FH.TIPO_FICHA = 'E'\n"+
        "AND CR.ID_ORGAO IN ("+where+")"+
        "\nAND CR.ID_EXERCICIO = "+exercicio+
        "\nAND E.ID_DESPESA = "+Util.quotarStr(id_despesa)+condicao;

         Vector qry = acesso.getMatrizPura(sql);
         Object[] lin = (Object[]) qry.get(0);
         return Util.extrairDouble(lin[0]);
    }
    /**
     * With mes = 3, mensal keeps only month 3 and the accumulated variant keeps months 1 to 3.
     * Only commitments of type 'EMO' or 'EOA' are counted, and the exercise and organ filters
     * apply to the commitment itself.
     */
    public double getEmpenhado(String id_despesa, boolean mensal) {

        String condicao = "";

        if (mensal) {
           condicao = " AND EXTRACT(MONTH FROM EM.DATA) = " + mes;
        } else {
           condicao = " AND EXTRACT(MONTH FROM EM.DATA) <= " + mes;
        }

        String sql = "SELECT SUM(EM.VALOR) FROM CONTABIL_EMPENHO EM\n"+
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"+
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"+
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"+
        "WHERE EM.ID_EXERCICIO = "+exercicio+"\nAND EM.ID_ORGAO IN ("+where+")"+"\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA') AND E.ID_DESPESA = "+Util.quotarStr(id_despesa)+condicao;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Settlements are tied to their commitment through ID_REGEMPENHO and filtered by the
     * commitment's organ. The year comes from the settlement date, and the types 'SEO' and 'SOA'
     * are accepted besides 'EMO' and 'EOA'.
     */
    public double getLiquidado(String id_despesa, boolean mensal) {

        String condicao = "";

        if (mensal) {
           condicao = " AND EXTRACT(MONTH FROM L.DATA) = " + mes;
        } else {
           condicao = " AND EXTRACT(MONTH FROM L.DATA) <= " + mes;
        }
        String sql = "SELECT SUM(L.VALOR)\n"+
        "FROM CONTABIL_LIQUIDACAO L \n"+
        "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"+
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"+
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"+
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"+
        "WHERE EXTRACT(YEAR FROM L.DATA) = "+exercicio+"\nAND EM.ID_ORGAO IN ("+where+")"+"\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND E.ID_DESPESA = "+Util.quotarStr(id_despesa)+condicao;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Payments are tied to their commitment through ID_REGEMPENHO, but the exercise and organ
     * filters use the payment's own columns. The type list is the same as in getLiquidado.
     */
    public double getPagamento(String id_despesa, boolean mensal) {

        String condicao = "";

        if (mensal) {
           condicao = " AND EXTRACT(MONTH FROM P.DATA) = " + mes;
        } else {
           condicao = " AND EXTRACT(MONTH FROM P.DATA) <= " + mes;
        }
        String sql = "SELECT SUM(P.VALOR)\n"+
        "FROM CONTABIL_PAGAMENTO P \n"+
        "INNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"+
        "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"+
        "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"+
        "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"+
        "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"+
        "WHERE P.ID_EXERCICIO = "+exercicio+"\nAND P.ID_ORGAO IN ("+where+")"+"\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND E.ID_DESPESA = "+Util.quotarStr(id_despesa)+condicao;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }


    /**
     * One report row. JRBeanCollectionDataSource reads it through its getters, so the property
     * names must match the template's field names. getRelatorio sets every property except ficha,
     * funcional and unidade, which keep 0 or null.
     */
    public class Tabela {

        private int ficha;
        private String funcional;
        private String unidade;
        /**
         * The masked element id followed by its name.
         */
        private String despesa;
        private double orcada;
        private double movimento;
        private double especial;
        /**
         * Budget plus both kinds of credit.
         */
        private double recurso;
        /**
         * valor1 to valor6 come in pairs of monthly and accumulated amounts for commitments,
         * settlements and payments, in that order.
         */
        private double valor1;
        private double valor2;
        /**
         * Resources minus accumulated commitments.
         */
        private double saldo;
        private double valor3;
        private double valor4;
        /**
         * Accumulated commitments minus accumulated settlements.
         */
        private double saldo1;
        private double valor5;
        private double valor6;
        /**
         * Accumulated settlements minus accumulated payments.
         */
        private double divida;

        public int getFicha() {
            return this.ficha;
        }

        public void setFicha(int ficha) {
            this.ficha = ficha;
        }

        public String getUnidade() {
            return this.unidade;
        }

        public void setUnidade(String unidade) {
            this.unidade = unidade;
        }

        public String getDespesa() {
            return this.despesa;
        }

        public void setDespesa(String despesa) {
            this.despesa = despesa;
        }

        public double getOrcada() {
            return this.orcada;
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
            return this.valor1;
        }

        public void setValor1(double valor1) {
            this.valor1 = valor1;
        }

        public double getValor2() {
            return this.valor2;
        }

        public void setValor2(double valor2) {
            this.valor2 = valor2;
        }

        public double getSaldo() {
            return this.saldo;
        }

        public void setSaldo(double saldo) {
            this.saldo = saldo;
        }

        public double getValor3() {
            return this.valor3;
        }

        public void setValor3(double valor3) {
            this.valor3 = valor3;
        }

        public double getValor4() {
            return this.valor4;
        }

        public void setValor4(double valor4) {
            this.valor4 = valor4;
        }

        public double getDivida() {
            return this.divida;
        }

        public void setDivida(double divida) {
            this.divida = divida;
        }

        public double getRecurso() {
            return this.recurso;
        }

        public void setRecurso(double recurso) {
            this.recurso = recurso;
        }

        public String getFuncional() {
            return this.funcional;
        }

        public void setFuncional(String funcional) {
            this.funcional = funcional;
        }

        public double getSaldo1() {
            return this.saldo1;
        }

        public void setSaldo1(double saldo1) {
            this.saldo1 = saldo1;
        }

        public double getValor5() {
            return this.valor5;
        }

        public void setValor5(double valor5) {
            this.valor5 = valor5;
        }

        public double getValor6() {
            return this.valor6;
        }

        public void setValor6(double valor6) {
            this.valor6 = valor6;
        }
    }
}
