/*
 * Builds and exports a report of budget execution per expense group for the current fiscal year,
 * limited to a set of organs and a range of months. The constructor stores the filters, opens a
 * transaction and shows a progress dialog, so it must run before exibirRelatorio. That method
 * calls getDetalhes, which reads one row per category and group pair and makes six more SUM
 * queries per row through the shared transaction. It then fills a Jasper template with those rows
 * and exports it to PDF or HTML. The progress dialog and the transaction are closed at the end of
 * exibirRelatorio, on both the success and the failure path.
 */
package relatorio.contapublica;

import componente.Acesso;
import componente.EddyConnection;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;

/**
 * Single-use report object: each instance owns one transaction and one progress dialog, and
 * exibirRelatorio releases both.
 */
public class RptCPExecucaoGrupo {

    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Inserted as raw text inside "ID_ORGAO in (...)" in every query, so it must be a SQL list of
     * organ ids.
     */
    private String where_sql = "";
    private Boolean ver_tela = true;
    /**
     * Shared by getDetalhes and every SUM query made through total, so they all read in one
     * transaction.
     */
    private EddyConnection transacao;
    /**
     * 1 selects PDF export; every other value selects HTML.
     */
    private int opcao;
    /**
     * Month numbers. bim1..bim2 is the period, and 1..bim2 is the accumulated range; with bim1=3
     * and bim2=4, the period is March to April and the accumulated range is January to April.
     */
    private int bim1, bim2;
    private Object outFileName;
    /**
     * Label that goes into the report's "exercicio" parameter in front of the fiscal year.
     */
    private String bimestre;
    private int ano;
    /**
     * Text shown in the report's "nome_orgao" parameter. It is only a label; the filtering uses
     * where_sql.
     */
    private String orgaos;

    /**
     * Sets up the report and shows the progress dialog straight away, before any query runs.
     */
    public RptCPExecucaoGrupo(JDialog dlg, Acesso a, Object outFileName, int opcao, int bim1, int bim2, String bimestre, int exercicio, String condicao, String orgaos) {

        acesso = a;
        this.opcao = opcao;
        this.outFileName = outFileName;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.bimestre = bimestre;
        ano = exercicio;
        where_sql = condicao;
        this.orgaos = orgaos;
        // The transaction is opened here, so a caller that never calls exibirRelatorio leaves it
        // open.
        transacao = acesso.novaTransacao();
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setIndeterminado(true);
        progress.setVisible(true);
        // Forces a repaint so the dialog is drawn at once rather than after the slow work that
        // follows on the same thread.
        progress.update(progress.getGraphics());

    }

    /**
     * Builds the rows, then loads the organ header data, fills the template and exports it to
     * outFileName, always closing the dialog and the transaction at the end.
     */
    public void exibirRelatorio() {

        InputStream gif_data = null;
        String nome_orgao = "";
        String estado = "";
        String setor = "";
        String sql = "";
        String strorg = "";

        List lista;
        // Rows are built first; if that fails, the dialog and transaction are released here and
        // the exception goes back to the caller.
        try {
            lista = getDetalhes();
        } catch (RuntimeException e) {
            progress.dispose();
            try {
                transacao.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            throw e;
        }

        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // Header data comes from the globally selected organ, through acesso rather than the
        // report's transaction.
        sql = "SELECT ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);

        byte[] brasao_bytes = null;

        // If this lookup fails, the error is only printed; the report still runs, with empty
        // municipality and state and no logo.
        try {
            //carregando orgao
            qry.next();
            strorg = Util.mascarar("##.##.##", qry.getString(1));
            strorg += " - " + qry.getString(2);
            brasao_bytes = qry.getBytes(3);
            nome_orgao = qry.getString(2);
            estado = qry.getString(5);
            qry.close();
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome;
        usuario_data += " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());
        JasperPrint impressao;
        Map parametros = new HashMap();
        parametros.put("municipio", nome_orgao);
        // "logo" is only set when a coat of arms was read, so the template has to cope with a
        // missing image.
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        // Shows the bimestre label together with Global.exercicio, the same year every query
        // filters by.
        parametros.put("exercicio", bimestre +" - " +String.valueOf(Global.exercicio));
        parametros.put("nome_orgao", orgaos);

        impressao = null;

        try {
            // The compiled template is loaded from the classpath and reads each Tabela through its
            // getters.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/CPexecucaogrupo.jasper"), parametros, ds);

            JRExporter exportador;
            // Fill and export errors show an error dialog and are not rethrown, so the caller
            // cannot tell them from success.
            if (opcao == 1) {
                exportador = new JRPdfExporter();
            } else {
                exportador = new JRHtmlExporter();
            }
            exportador.setParameter(JRExporterParameter.JASPER_PRINT, impressao);
            exportador.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, outFileName);
            exportador.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE);
            exportador.setParameter(JRHtmlExporterParameter.CHARACTER_ENCODING, "ISO-8859-1");
            exportador.exportReport();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        progress.dispose();

        try {
            transacao.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns one Tabela per category and group pair found among the expense records of the year
     * and organs; any failure is wrapped in a RuntimeException.
     */
    public List getDetalhes() {

        List lista = new ArrayList();

        try {
            Statement stmt = transacao.createEddyStatement();
            
            // Walks four parent links up from the ficha's expense (D to E to M to G to C). Inner
            // joins drop fichas without four ancestors, and the sum gives each pair's budgeted
            // total, ordered by category id and then group id.
            String sql = "select C.ID_DESPESA, C.NOME, G.ID_DESPESA AS ID_GRUPO, G.NOME AS GRUPO, SUM(FH.VL_ORCADA) AS TOTAL\n"
                            + "from CONTABIL_FICHA_DESPESA FH\n"
                            + "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                            + "inner join CONTABIL_DESPESA E on E.ID_REGDESPESA = D.ID_PARENTE\n"
                            + "inner join CONTABIL_DESPESA M on M.ID_REGDESPESA = E.ID_PARENTE\n"
                            + "inner join CONTABIL_DESPESA G on G.ID_REGDESPESA = M.ID_PARENTE\n"
                            + "inner join CONTABIL_DESPESA C on C.ID_REGDESPESA = G.ID_PARENTE\n"
                            + "where FH.ID_EXERCICIO = "+Global.exercicio+" and FH.ID_ORGAO in ("+where_sql+") "
                            + "\ngroup by C.ID_DESPESA, C.NOME, G.ID_DESPESA, G.NOME order by 1, 3";


            ResultSet qry = stmt.executeQuery(sql);

            progress.setMaxProgress(qry.getRow());

            Tabela tab = null;

            // Each row makes six more queries through total, all filtered by the group id alone.
            while (qry.next()) {

                tab = new Tabela();

                tab.setCategoria(qry.getString("ID_DESPESA") + " " + qry.getString("NOME"));
                tab.setTitulo(qry.getString("ID_GRUPO") + " " + qry.getString("GRUPO"));
                
                // Current credit: the budgeted total plus credits on fichas of type O or S up to
                // month bim2.
                double vl_credito = qry.getDouble("TOTAL") + getMovimento(qry.getString("ID_GRUPO"));
                double vl_especial = getEspecial(qry.getString("ID_GRUPO")); 

                // false gives the period bim1..bim2, and true gives everything from month 1 to
                // bim2.
                double vl_empenhada = getEmpenhada(qry.getString("ID_GRUPO"), false);
                double vl_empenhada_total = getEmpenhada(qry.getString("ID_GRUPO"), true);
                
                double vl_liquidada = getLiquidada(qry.getString("ID_GRUPO"), false);
                double vl_liquidada_total = getLiquidada(qry.getString("ID_GRUPO"), true);

                // valor1 is the updated credit; for example, budget 1000, movement 200 and special
                // credits 50 give 1250.
                tab.setValor1(vl_credito + vl_especial);
                tab.setValor2(vl_empenhada);
                tab.setValor3(vl_empenhada_total);
                tab.setValor4(vl_liquidada);
                tab.setValor5(vl_liquidada_total);

                lista.add(tab);
            }

            stmt.close();

            return lista;

        } catch (Exception e) {

            throw new RuntimeException(e);

        }

    }

    /**
     * Sum of commitments of types EMO and EOA for one group, over either the period or the
     * accumulated months.
     */
    private double getEmpenhada(String id_despesa, boolean acumulado) {

        String condicao;
        // Accumulated totals have no lower month bound; the year is already fixed by
        // FH.ID_EXERCICIO.
        if (acumulado) {
            condicao = "\nand extract(month from EM.DATA) <= "+bim2;
        } else {
            condicao = "\nand extract(month from EM.DATA) BETWEEN "+bim1+" and "+bim2;
        }

        String sql = "select SUM(EM.VALOR) AS TOTAL\n"
                        + "from CONTABIL_EMPENHO EM\n"
                        + "inner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = EM.ID_FICHA and FH.ID_ORGAO = EM.ID_ORGAO and FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                        + "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                        + "inner join CONTABIL_DESPESA E on E.ID_REGDESPESA = D.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA M on M.ID_REGDESPESA = E.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA G on G.ID_REGDESPESA = M.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA C on C.ID_REGDESPESA = G.ID_PARENTE\n"
                        + "where EM.TIPO_DESPESA in ('EMO', 'EOA') \n"
                        + "and FH.ID_EXERCICIO = "+Global.exercicio+" and FH.ID_ORGAO in ("+where_sql+") "
                        + "\nand G.ID_DESPESA = "+Util.quotarStr(id_despesa)+condicao;

        return total(sql);
    }

    /**
     * Same as getEmpenhada, but it sums liquidations through their commitment and also counts the
     * SEO and SOA types.
     */
    private double getLiquidada(String id_despesa, boolean acumulado) {

        String condicao;
        if (acumulado) {
            condicao = "\nand extract(month from L.DATA) <= "+bim2;
        } else {
            condicao = "\nand extract(month from L.DATA) BETWEEN "+bim1+" and "+bim2;
        }

        // Liquidations reach the ficha and expense tree only through their commitment
        // (ID_REGEMPENHO), so both the month filter and the type filter act on different tables.
        String sql = "select SUM(L.VALOR) AS TOTAL\n"
                        + "from CONTABIL_LIQUIDACAO L\n"
                        + "inner join CONTABIL_EMPENHO EM on EM.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                        + "inner join CONTABIL_FICHA_DESPESA FH on FH.ID_FICHA = EM.ID_FICHA and FH.ID_ORGAO = EM.ID_ORGAO and FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                        + "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                        + "inner join CONTABIL_DESPESA E on E.ID_REGDESPESA = D.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA M on M.ID_REGDESPESA = E.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA G on G.ID_REGDESPESA = M.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA C on C.ID_REGDESPESA = G.ID_PARENTE\n"
                        + "where EM.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA')\n"
                        + "and FH.ID_EXERCICIO = "+Global.exercicio+" and FH.ID_ORGAO in ("+where_sql+") "
                        + "\nand G.ID_DESPESA = "+Util.quotarStr(id_despesa)+condicao;

        return total(sql);
    }

    /**
     * Sum of credits for one group on fichas of type O or S, from the start of the year to bim2.
     */
    public double getMovimento(String id_despesa) {

        String sql = "select SUM(CR.VALOR) AS TOTAL\n"
                        + " from CONTABIL_CREDITO CR\n"
                        + "inner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                        + "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                        + "inner join CONTABIL_DESPESA E on E.ID_REGDESPESA = D.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA M on M.ID_REGDESPESA = E.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA G on G.ID_REGDESPESA = M.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA C on C.ID_REGDESPESA = G.ID_PARENTE\n"
                        + "where FH.TIPO_FICHA IN ('O', 'S')\n"
                        + "and CR.ID_EXERCICIO = "+Global.exercicio+" and CR.ID_ORGAO in ("+where_sql+") "
                        + "\nand G.ID_DESPESA = "+Util.quotarStr(id_despesa)+"\n"
                        + "and extract(month from CR.DATA) <= "+bim2;

        return total(sql);
    }
    
    /**
     * Sum of credits for one group on fichas of type E or X, up to bim2. getDetalhes adds it to
     * the budgeted total and getMovimento.
     */
    public double getEspecial(String id_despesa) {

        String sql = "select SUM(CR.VALOR) AS TOTAL\n"
                        + "from CONTABIL_CREDITO CR\n"
                        + "inner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                        + "inner join CONTABIL_DESPESA D on D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                        + "inner join CONTABIL_DESPESA E on E.ID_REGDESPESA = D.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA M on M.ID_REGDESPESA = E.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA G on G.ID_REGDESPESA = M.ID_PARENTE\n"
                        + "inner join CONTABIL_DESPESA C on C.ID_REGDESPESA = G.ID_PARENTE\n"
                        + "where FH.TIPO_FICHA IN ('E', 'X')\n"
                        + "and CR.ID_EXERCICIO = "+Global.exercicio+" and CR.ID_ORGAO in ("+where_sql+") "
                        + "\nand G.ID_DESPESA = "+Util.quotarStr(id_despesa)+"\n"
                        + "and extract(month from CR.DATA) <= "+bim2;

        return total(sql);
    }

    /** Runs a SUM query of this report and gives its TOTAL column. */
    private double total(String sql) {
        // Stays 0 unless the query returns a value.
        double total = 0;

        try {

            Statement stmt_tot = transacao.createEddyStatement();
            ResultSet qry_tot = stmt_tot.executeQuery(sql);
            // A SUM over no rows gives SQL NULL, which getDouble reads as 0, so a group with no
            // matching records yields 0.
            qry_tot.next();
            total = qry_tot.getDouble("TOTAL");
            stmt_tot.close();

        } catch (SQLException ex) {
            ex.printStackTrace();
            // Wrapped so getDetalhes aborts; it then wraps this again in its own RuntimeException.
            throw new RuntimeException(ex);
        }

        return total;
    }

    /**
     * Bean read by JRBeanCollectionDataSource: categoria and titulo hold "id name" labels, and
     * valor1 to valor5 hold updated credit, period and accumulated committed, and period and
     * accumulated liquidated amounts.
     */
    public class Tabela {

        private String titulo;
        private String categoria;
        private double valor1;
        private double valor2;
        private double valor3;
        private double valor4;
        private double valor5;

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getCategoria() {
            return categoria;
        }

        public void setCategoria(String categoria) {
            this.categoria = categoria;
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

        public double getValor5() {
            return valor5;
        }

        public void setValor5(double valor5) {
            this.valor5 = valor5;
        }
    }
}
