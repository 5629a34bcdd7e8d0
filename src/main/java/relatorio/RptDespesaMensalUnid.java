/*
 * Builds a monthly expense report, with one line per executing unit and expense sub-element, for
 * the current exercise and organ, and either shows it in a viewer or sends it to the printer. The
 * constructor stores the filters and opens a progress dialog. exibirRelatorio then calls
 * getRelatorio, which runs one grouped query and, for each row, calls getEmpenhado once per month
 * to fill a Tabela bean. The bean list becomes the Jasper data source, and the organ record and
 * the filters supply the header parameters. getRelatorio moves the progress dialog that the
 * constructor created, and exibirRelatorio disposes of it at the end; isPago switches both the
 * title and whether monthly sums come from payments or empenho values.
 */
package relatorio;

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

public class RptDespesaMensalUnid {

    private Acesso acesso;
    private DlgProgresso progress;
    private String titulo = "";
    private int mes;
    /**
     * Ficha range bounds; the range filter and its subtitle part apply only when both ficha1 and
     * ficha2 are non-null.
     */
    private String ficha1;
    private String ficha2;
    private String elemento;
    private String subElemento;
    /**
     * Filters on the parent unit (UA) unless it is null or "0"; the subtitle lists unidadeNome
     * whenever this is non-null.
     */
    private String unidade;
    /**
     * Built up in exibirRelatorio as parts each ending in " - ", and then trimmed.
     */
    private String subTitulo = "";
    private String unidadeNome;
    /**
     * True opens a JasperViewer; false prints directly without showing the report.
     */
    private Boolean ver_tela = true;
    /**
     * Selects payment totals instead of empenho totals in getEmpenhado, and the matching report
     * title.
     */
    private boolean isPago;

    /**
     * The dialog is painted at once through update(getGraphics()), so its label shows before the
     * queries in exibirRelatorio hold the calling thread.
     */
    public RptDespesaMensalUnid(Acesso a, Boolean visualizar, int mes, String ficha1, String ficha2, String elemento, String subelemento, String unidade, String unidadeNome, boolean isPago) {
        acesso = a;
        ver_tela = visualizar;
        this.mes = mes;
        this.ficha1 = ficha1;
        this.ficha2 = ficha2;
        this.elemento = elemento;
        this.subElemento = subelemento;
        this.unidade = unidade;
        this.unidadeNome = unidadeNome;
        this.isPago = isPago;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String orgao = null;
        Map parametros = new HashMap();
        // The rows are fetched before the header lookup; getRelatorio receives the parameter map
        // but does not write into it.
        List lista = getRelatorio(parametros);
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // Reads the first row of the current organ by column position: 1 name, 2 crest bytes, 3
        // city, 4 state.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO "
                + "FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        // Any failure here, including a missing row, is only printed, and the header values stay
        // null while the report is still generated.
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch(Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // The crest image is built from raw bytes, and the logo parameter is set only when bytes
        // were found.
        ImageIcon brasao = new ImageIcon();
        if(brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));

        }
        // Footer text in the form "user name - current date".
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
         if(!isPago){
            titulo = "DEMONSTRAÇÃO MENSAL DA DESPESA EMPENHADA";
        }else{
            titulo = "DEMONSTRAÇÃO MENSAL DA DESPESA PAGA";
        }
        parametros.put("municipio", cidade);
        if(brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }

        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("unidade", unidadeNome);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("titulo", titulo);

        String mesAux = "Todos";
        switch (mes) {
            case 1:
                mesAux = "Janeiro";
                break;
            case 2:
                mesAux = "Fevereiro";
                break;
            case 3:
                mesAux = "Março";
                break;
            case 4:
                mesAux = "Abril";
                break;
            case 5:
                mesAux = "Maio";
                break;
            case 6:
                mesAux = "Junho";
                break;
            case 7:
                mesAux = "Julho";
                break;
            case 8:
                mesAux = "Agosto";
                break;
            case 9:
                mesAux = "Setembro";
                break;
            case 10:
                mesAux = "Outubro";
                break;
            case 11:
                mesAux = "Novembro";
                break;
            case 12:
                mesAux = "Dezembro";
                break;
        }
        // This part is always added, so the trim at the end always has a trailing " - " to remove.
        subTitulo += "Mes de Corte: " + mesAux + " - ";

        if (unidade != null) {
            subTitulo += "Unidade: " + unidadeNome + " - ";
        }
        if(elemento != null){
            subTitulo += "Elemento: " + elemento + " - ";
        }
        if(subElemento != null){
            subTitulo += "Sub-elemento: " + subElemento + " - ";

        }
        if (ficha1 != null && ficha2 != null) {
            subTitulo += "Fichas: " + ficha1 + " à " + ficha2 + " - ";
        }

        // Cuts the final three characters, the separator " - ". For example, "Mes de Corte: Março
        // - Elemento: 3 - " becomes "Mes de Corte: Março - Elemento: 3".
        if(subTitulo.length() > 0)
            subTitulo = subTitulo.substring(0, subTitulo.length() - 3);

        parametros.put("subTitulo", subTitulo);
        if(brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        JasperPrint impressao = null;
        try {
            // Loads the compiled template from the classpath and closes the stream in finally. If
            // the resource is missing, the fill fails and the error dialog below is shown.
            InputStream input = getClass().getResourceAsStream("/rpt/despesamensalunidade.jasper");
            try {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                if(input != null) {
                    input.close();
                }
            }
            // Before direct printing, the progress dialog is hidden so it does not stay over the
            // print job; the false argument skips the print dialog.
            if(ver_tela) {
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
        // Runs after success and after the caught failure alike, so the dialog opened by the
        // constructor is always released.
        progress.dispose();
    }

    /**
     * Returns one Tabela per executing unit and sub-element pair that has empenhos of the listed
     * types in the current exercise and organ. The optional unit, ficha, element and sub-element
     * filters are added only when set, and element and sub-element match by suffix through a
     * leading "%". The SQL EMPENHADO total is not read, because each monthly column comes from a
     * separate getEmpenhado query, which means twelve extra queries per row. The ORDER BY sorts
     * the rows by unit and then by expense code, and the report groups them in that order.
     */
    public List getRelatorio(Map param) {
        List lista = new ArrayList();
        String sql = 
                "SELECT UE.ID_UNIDADE, UE.NOME AS EXECUTORA, D.ID_DESPESA, D.NOME, SUM(E.VALOR) AS EMPENHADO, E.ID_ORGAO, E.ID_SUBELEMENTO\n"+
                "FROM CONTABIL_EMPENHO E\n"+
                "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_EXERCICIO = E.ID_EXERCICIO AND FH.ID_ORGAO = E.ID_ORGAO\n"+
                "INNER JOIN CONTABIL_UNIDADE UE ON UE.ID_UNIDADE = FH.ID_UNIDADE AND UE.ID_EXERCICIO = FH.ID_EXERCICIO\n"+
                "INNER JOIN CONTABIL_UNIDADE UA ON UA.ID_UNIDADE = UE.ID_PARENTE AND UA.ID_EXERCICIO = UE.ID_EXERCICIO\n"+
                "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n "+
                "INNER JOIN CONTABIL_DESPESA EL ON EL.ID_REGDESPESA=D.ID_PARENTE\n"+
                "WHERE E.ID_EXERCICIO = " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)+"\n"+
                "AND E.TIPO_DESPESA IN ('EMO', 'EOA')  " +
                ((unidade == null || unidade.equals("0")) ? "" : ("\nAND UA.ID_UNIDADE="+Util.quotarStr(unidade)))+
                 ((ficha1 == null || ficha2 == null) ? "" : "\nAND E.ID_FICHA BETWEEN " + Util.quotarStr(ficha1) + " AND " + Util.quotarStr(ficha2)) +
                 ((elemento == null) ? "" : "\nAND EL.ID_DESPESA LIKE "+Util.quotarStr("%"+elemento))+
                 ((subElemento == null) ? "" : "\nAND D.ID_DESPESA LIKE "+Util.quotarStr("%"+subElemento))+
                 "\nGROUP BY UE.ID_UNIDADE, UE.NOME, D.ID_DESPESA, D.NOME, E.ID_ORGAO, E.ID_SUBELEMENTO"+
                 "\nORDER BY UE.ID_UNIDADE, D.ID_DESPESA" ;
        System.out.println(sql);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // The progress range is the row count, and the position is set to the row index before it
        // is incremented, so it runs from 0 to count-1.
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;
        while(qry.next()) {
            progress.setProgress(i);
            i++;
            Tabela tab = new Tabela();
            // Labels combine the masked code with the name, for both the unit and the expense
            // item.
            tab.setExecutora(Util.mascarar("##.##.##", qry.getString("ID_UNIDADE")) + " " + qry.getString("EXECUTORA"));
            tab.setNome(Util.mascarar("#.#.##.##", qry.getString("ID_DESPESA")) + " " + qry.getString("NOME"));
            // Each month is summed for the executing unit (UE) of this row, not the parent unit
            // used by the optional filter.
            tab.setVl_jan(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 1, qry.getString("ID_UNIDADE")));
            tab.setVl_fev(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 2, qry.getString("ID_UNIDADE")));
            tab.setVl_mar(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 3, qry.getString("ID_UNIDADE")));
            tab.setVl_abr(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 4, qry.getString("ID_UNIDADE")));
            tab.setVl_mai(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 5, qry.getString("ID_UNIDADE")));
            tab.setVl_jun(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 6, qry.getString("ID_UNIDADE")));
            tab.setVl_jul(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 7, qry.getString("ID_UNIDADE")));
            tab.setVl_ago(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 8, qry.getString("ID_UNIDADE")));
            tab.setVl_set(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 9, qry.getString("ID_UNIDADE")));
            tab.setVl_out(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 10, qry.getString("ID_UNIDADE")));
            tab.setVl_nov(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 11, qry.getString("ID_UNIDADE")));
            tab.setVl_dez(getEmpenhado(qry.getString("ID_SUBELEMENTO"), 12, qry.getString("ID_UNIDADE")));
            lista.add(tab);

        }

        return lista;
    }

    /**
     * Sums E.VALOR for one sub-element, one executing unit and one calendar month of the current
     * exercise and organ. When isPago is set, it sums instead the CONTABIL_PAGAMENTO values of
     * those empenhos.
     */
    public double getEmpenhado(String id_despesa, int mes, String id_unidade) {
        // In paid mode the join gives one row for each payment of an empenho, so SUM(P.VALOR) adds
        // up all the payments of the matching empenhos.
        String join ="";
        if(isPago) {
            join = "\nINNER JOIN CONTABIL_PAGAMENTO P ON P.ID_REGEMPENHO = E.ID_REGEMPENHO";
        }
        // Only the ficha range is applied again here; the sub-element and the unit are fixed by
        // the arguments. The month is taken from the empenho date E.DATA in both modes, including
        // paid mode.
        String sql =
                "SELECT SUM(" + (isPago ? "P.VALOR" : "E.VALOR") + ")\n" +
                "FROM CONTABIL_EMPENHO E\n" +
                "INNER JOIN CONTABIL_FICHA_DESPESA FH ON E.ID_FICHA = FH.ID_FICHA AND E.ID_ORGAO = FH.ID_ORGAO AND E.ID_EXERCICIO = FH.ID_EXERCICIO\n" +
                " INNER JOIN CONTABIL_UNIDADE UE ON UE.ID_UNIDADE = FH.ID_UNIDADE AND UE.ID_EXERCICIO=FH.ID_EXERCICIO\n" +
                " INNER JOIN CONTABIL_UNIDADE UA ON UA.ID_UNIDADE = UE.ID_PARENTE AND UA.ID_EXERCICIO=UE.ID_EXERCICIO\n" +
                "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO" + join + "\n"+
                "WHERE E.ID_EXERCICIO = " + Global.exercicio + "\n" +
                "AND E.TIPO_DESPESA IN ('EMO', 'EOA')" +
                "\nAND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                "AND FH.ID_UNIDADE = " + Util.quotarStr(id_unidade) + "\n" +
                "AND E.ID_SUBELEMENTO = " + id_despesa +
                ((ficha1 == null || ficha2 == null) ? "" : "\nAND E.ID_FICHA BETWEEN " + Util.quotarStr(ficha1) + " AND " + Util.quotarStr(ficha2)) +
                 "\nAND EXTRACT(MONTH FROM E.DATA) = " + mes;

        // The aggregate gives exactly one row. When nothing matches, SUM yields NULL, and that
        // value goes to Util.extrairDouble.
        Vector qry = acesso.getMatrizPura(sql);
        Object lin[] = (Object[])qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Row bean for JRBeanCollectionDataSource, which reads it through its getters. The template's
     * field names must therefore match these property names, such as nome, executora and vl_jan to
     * vl_dez.
     */
    public class Tabela{

        private String nome;
        private String executora;
        /**
         * Monthly totals, from January to December, each filled by one getEmpenhado call with the
         * month numbers 1 to 12.
         */
        private double vl_jan;
        private double vl_fev;
        private double vl_mar;
        private double vl_abr;
        private double vl_mai;
        private double vl_jun;
        private double vl_jul;
        private double vl_ago;
        private double vl_set;
        private double vl_out;
        private double vl_nov;
        private double vl_dez;


        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public double getVl_jan() {
            return vl_jan;
        }

        public void setVl_jan(double jan) {
            this.vl_jan = jan;
        }

        public double getVl_fev() {
            return vl_fev;
        }

        public void setVl_fev(double fev) {
            this.vl_fev = fev;
        }

        public double getVl_mar() {
            return vl_mar;
        }

        public void setVl_mar(double mar) {
            this.vl_mar = mar;
        }

        public double getVl_abr() {
            return vl_abr;
        }

        public void setVl_abr(double abr) {
            this.vl_abr = abr;
        }

        public double getVl_mai() {
            return vl_mai;
        }

        public void setVl_mai(double mai) {
            this.vl_mai = mai;
        }

        public double getVl_jun() {
            return vl_jun;
        }

        public void setVl_jun(double jun) {
            this.vl_jun = jun;
        }

        public double getVl_jul() {
            return vl_jul;
        }

        public void setVl_jul(double jul) {
            this.vl_jul = jul;
        }

        public double getVl_ago() {
            return vl_ago;
        }

        public void setVl_ago(double ago) {
            this.vl_ago = ago;
        }

        public double getVl_set() {
            return vl_set;
        }

        public void setVl_set(double set) {
            this.vl_set = set;
        }

        public double getVl_out() {
            return vl_out;
        }

        public void setVl_out(double out) {
            this.vl_out = out;
        }

        public double getVl_nov() {
            return vl_nov;
        }

        public void setVl_nov(double nov) {
            this.vl_nov = nov;
        }

        public double getVl_dez() {
            return vl_dez;
        }

        public void setVl_dez(double dez) {
            this.vl_dez = dez;
        }

        public String getExecutora() {
            return executora;
        }

        public void setExecutora(String executora) {
            this.executora = executora;
        }

    }
}
