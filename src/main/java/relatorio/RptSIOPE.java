/*
 * Fills the /rpt/educacaoSIOPE.jasper report with one row per line of a caller-supplied query.
 * Each row holds sums taken from CONTABIL_CREDITO, CONTABIL_FICHA_DESPESA, CONTABIL_EMPENHO,
 * CONTABIL_LIQUIDACAO and CONTABIL_PAGAMENTO for that row's despesa, funcao and subfuncao. The
 * constructor normalises the date range and opens a progress dialog. exibirRelatorio then calls
 * getRelatorio, which drives the per-row sum queries, and hands the resulting Tabela beans to
 * JasperReports before disposing of the dialog. The shared fields data1, data2, opcao and condicao
 * shape the queries, all scoped to Global.Orgao.id, and the educacao flag raised while rows are
 * built decides whether a summary row from the *Vinculado queries is appended.
 */
package relatorio;

import componente.Acesso;
import componente.Util;

import comum.cadastro.Despesa;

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
 * Holds one report run: construct it, then call exibirRelatorio once, since the constructor shows
 * the progress dialog that only exibirRelatorio disposes of.
 */
public class RptSIOPE {

    /**
     * Database access used for the main query (getVector), the orgao header lookup (getQuery) and
     * every sum or check query (getMatrizPura).
     */
    private Acesso acesso;
    private DlgProgresso progress;
    /**
     * Its rows must carry the funcao id at index 0, the subfuncao at index 1, a label part at
     * index 2 and the despesa id at index 3, as getRelatorio reads them.
     */
    private String cmd = ""; //String de consulta do vetor de dados
    private String titulo = ""; //Define o título do relatório
    private String subtitulo = "";
    private String sql_tipo = "";
    private String sql_empe = "";
    /**
     * When false, the filled report is sent straight to the printer without showing a print
     * dialog.
     */
    private Boolean ver_tela = true; //Indica se sera mostrado antes a tela de visualizacao
    /**
     * When true, getRelatorio keeps only rows whose next-exercise VL_ORCADA sum (divida) is
     * non-zero; when false every row is kept.
     */
    private Boolean aberto;
    /**
     * Both dates are stored already passed through Util.quotarStr and are spliced straight into
     * BETWEEN clauses; code that needs the year strips single quotes first and parses the text
     * back to a date.
     */
    private String data1;
    private String data2;
    private boolean comQuebra;
    /**
     * Value 3 lets the per-row sums include resources with VINCULO_EDUCACAO = 'S'; any other value
     * excludes them from those sums, leaving them to the summary row.
     */
    private int opcao;
    /**
     * Starts false and is only ever set to true, by verificaVinculoEducacao; once any row triggers
     * it, getRelatorio appends the summary row.
     */
    private boolean educacao;
    /**
     * Used only for the report's "Recursos: " parameter, not in any query.
     */
    private String recursos;
    /**
     * Pasted verbatim inside FH.ID_APLICACAO IN (...), so it must already be a comma-separated
     * list of SQL literals; an empty string adds no filter. Several methods declare a local of the
     * same name for their date clause, so there this.condicao means this field.
     */
    private String condicao;

    /*
     * Construtor
     */
    public RptSIOPE(Dialog dlg, Acesso a, Boolean visualizar, String sql, String titulo, String subtitulo, Boolean aberto, String data1, String data2, boolean comQuebra, int opcao, String condicao, String recursos) {
        // Stores the options as given and forces educacao to false, so the summary row appears
        // only if this run finds linked rows.
        acesso = a;
        ver_tela = visualizar;
        cmd = sql;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.aberto = aberto;
        this.comQuebra = comQuebra;
        this.opcao = opcao;
        this.educacao = false;
        this.recursos = recursos;
        this.condicao = condicao;

        // A trimmed value equal to "-  -" is replaced by the first day of Global.exercicio,
        // written month first; e.g. with exercicio 2023, data1 becomes the quoted text 01/01/2023.
        if (data1.trim().equals("-  -")) {
            this.data1 = Util.quotarStr("01/01/" + Global.exercicio);
        } else {
            this.data1 = Util.quotarStr(data1);
        }
        // Same fallback for the end date, giving 12/31 of Global.exercicio, so two blank fields
        // cover the whole exercise.
        if (data2.trim().equals("-  -")) {
            this.data2 = Util.quotarStr("12/31/" + Global.exercicio);
        } else {
            this.data2 = Util.quotarStr(data2);
        }

        // The dialog is shown and painted synchronously here so it is visible while getRelatorio
        // runs its queries; its maximum is set later from the row count.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
        sql_tipo = "'EMR', 'ERA', 'SER', 'SRA'";
        sql_empe = "'EMR'";
    }

    /*
     * Gera o relatorio e o exibe na tela ou o envia para a impressora
     */
    public synchronized void exibirRelatorio() {

        // secretaria and setor are never assigned, so the report always receives null for those
        // two parameters.
        String cidade = null, secretaria = null, setor = null, estado = null, orgao = null;
        // The data list is built first, while the progress dialog is still up, and before the
        // orgao header data is read.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // Header data for the current orgao; only the first row is read.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next() is not checked; if reading fails, the exception is caught below
            // and the header values stay null.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            // The statement is closed whether or not reading succeeded; a failure here is only
            // printed.
            try {
                qry.getStatement().close();
            } catch (Exception e) {
                System.out.println("Falha ao fechar consulta. " + e);
            }
        }
        // With no image bytes the icon stays empty, so the logo parameter carries no image.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text: the user's name, " - ", then today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        // The exercise year comes from data1: quotes are stripped, the date is converted and
        // parsed, and its year taken; e.g. data1 '01/01/2023' gives "2023".
        parametros.put("exercicio", String.valueOf(Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", ""))))));
        parametros.put("titulo", titulo);
        parametros.put("subtitulo", subtitulo);
        parametros.put("recursos", "Recursos: " + recursos);
        // The year after data1's, e.g. "2024" for a 2023 start date, the same exercise that
        // getOrcada reads.
        parametros.put("prox_ano", String.valueOf(Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", "")))) + 1));

        //Gerar o relatorio
        JasperPrint impressao = null;
        try {
            // The compiled report is loaded from the classpath; any exception while filling,
            // viewing or printing is caught below and reported with an error dialog.
            InputStream input = this.getClass().getResourceAsStream("/rpt/educacaoSIOPE.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {
                // The false argument keeps closing the viewer window from exiting the application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden before printing; the false argument prints without
                // a print dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Reached after success and after a caught failure alike, so the dialog opened by the
        // constructor is closed either way.
        progress.dispose();

    }

    //Gera a lista de dados a ser apresentada no relatorio
    public List getRelatorio() {

        // Runs the main query, then issues seven queries per row (six sums plus the link check),
        // so cost grows linearly with the row count.
        List lista = new ArrayList();
        Vector qry = acesso.getVector(cmd);

        // With N rows the bar runs from 0 to N-1; an empty result sets -1 and the loop body never
        // runs.
        progress.setMaxProgress(qry.size() - 1);

        for (int i = 0; i < qry.size(); i++) {
            progress.setProgress(i);
            Object[] itm = (Object[]) qry.get(i);

            Tabela tab = new Tabela();
            // The despesa column shows the id at index 3 formatted with Despesa.mascara.
            tab.setDespesa(Util.mascarar(Despesa.mascara, Util.extrairStr(itm[3])));
            // The label is funcao, a dot, subfuncao, a space and the column at index 2; itm[1] is
            // concatenated directly rather than through Util.extrairStr.
            tab.setRecurso(Util.extrairStr(itm[0]) + "." + itm[1] + " " + Util.extrairStr(itm[2]));

            // Each amount is summed for the same despesa (itm[3]), funcao (itm[0]) and subfuncao
            // (itm[1]) under the shared date range and resource filters.
            double vl_empenhado = getEmpenhado(Util.extrairStr(itm[3]), Util.extrairStr(itm[0]), Util.extrairStr(itm[1]));
            double vl_liquidado = getLiquidado(Util.extrairStr(itm[3]), Util.extrairStr(itm[0]), Util.extrairStr(itm[1]));
            double vl_pago = getPagamento(Util.extrairStr(itm[3]), Util.extrairStr(itm[0]), Util.extrairStr(itm[1]));
            double vl_dotacao = getMovimento(Util.extrairStr(itm[3]), Util.extrairStr(itm[0]), Util.extrairStr(itm[1]));

            tab.setEmpenhado(vl_empenhado);
            tab.setLiquidado(vl_liquidado);
            // Called once per row only for its effect on the educacao flag; it changes nothing in
            // this row.
            verificaVinculoEducacao(Util.extrairStr(itm[3]), Util.extrairStr(itm[0]), Util.extrairStr(itm[1]));
            tab.setPago(vl_pago);

            // divida is the VL_ORCADA of the exercise after data1's year, while dotacao adds
            // data1's own-year VL_ORCADA to the period's credits; e.g. credits of 1000.00 and
            // VL_ORCADA of 5000.00 give a dotacao of 6000.00.
            double vl_divida = getOrcada(Util.extrairStr(itm[3]), Util.extrairStr(itm[0]), Util.extrairStr(itm[1]));
            tab.setDivida(vl_divida);
            tab.setDotacao(vl_dotacao + getOrcada2(Util.extrairStr(itm[3]), Util.extrairStr(itm[0]), Util.extrairStr(itm[1])));

            // With aberto set, a row is dropped when its divida is exactly 0.0, even if its other
            // amounts are non-zero.
            if (aberto) {
                if (vl_divida != 0) {
                    lista.add(tab);
                }
            } else {
                lista.add(tab);
            }

        }

        //Se o recurso for vinculado a educacao, criar uma linha com a soma total
        if (educacao) {
            // Summary row for resources with VINCULO_EDUCACAO = 'S'; its queries take only the
            // fixed funcao id "12" and ignore the despesa, the subfuncao and this.condicao.
            Tabela tab = new Tabela();
            tab.setDespesa("");
            tab.setRecurso("VINCULADAS A CONTRIBUIÇÃO SOCIAL - SALÁRIO EDUCAÇÃO");

            double vl_empenhado = getEmpenhadoVinculado("12");
            double vl_liquidado = getLiquidadoVinculado("12");
            double vl_pago = getPagamentoVinculado("12");
            double vl_dotacao = getMovimentoVinculado("12");

            tab.setEmpenhado(vl_empenhado);
            tab.setLiquidado(vl_liquidado);
            tab.setPago(vl_pago);

            // divida and dotacao follow the same next-year and own-year split as the ordinary
            // rows.
            double vl_divida = getOrcadaVinculado("12");
            tab.setDivida(vl_divida);
            tab.setDotacao(vl_dotacao + getOrcadaVinculado2("12"));

            // The same aberto rule as for ordinary rows decides whether the summary row is kept.
            if (aberto) {
                if (vl_divida != 0) {
                    lista.add(tab);
                }
            } else {
                lista.add(tab);
            }

        }

        // Rows come in main-query order, with the summary row, if any, last.
        return lista;

    }

    /**
     * Sums CONTABIL_CREDITO.VALOR for fichas whose TIPO_FICHA is one of the four listed codes. The
     * credit must fall both within the exercise years of data1 through data2 and within the date
     * range. The five CONTABIL_DESPESA joins walk up ID_PARENTE, so as inner joins they drop any
     * despesa without four ancestor levels.
     */
    public double getMovimento(String id_despesa, String id_funcao, String sub_funcao) {
        String condicao = "";
        // This local shadows the condicao field and carries only the date clause, appended last.
        condicao = " AND CR.DATA BETWEEN " + this.data1 + " AND " + this.data2;
        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND CR.ID_EXERCICIO BETWEEN " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", "")))) + " AND " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'", "")))) + "\n"
                + "AND CR.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND D.ID_DESPESA = " + Util.quotarStr(id_despesa)
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao);

        // Both branches add the same ID_APLICACAO filter; only the non-3 branch also excludes
        // resources flagged VINCULO_EDUCACAO = 'S', with a NULL flag counted as not linked.
        if (opcao == 3) {
            sql += this.condicao.equals("") ? "" : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
        } else {
            sql += this.condicao.equals("") ? ""
                    : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
            sql += "\nAND (R.VINCULO_EDUCACAO <> 'S' OR R.VINCULO_EDUCACAO IS NULL)";
        }

        sql += condicao;

        // SUM without GROUP BY returns exactly one row even when nothing matches, so get(0)
        // exists; in that case the value is SQL NULL and is passed to Util.extrairDouble.
        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Credit total for the summary row: the same joins and date bounds as getMovimento, filtered
     * by funcao and VINCULO_EDUCACAO = 'S' only.
     */
    public double getMovimentoVinculado(String id_funcao) {
        String condicao = "";
        condicao = " AND CR.DATA BETWEEN " + this.data1 + " AND " + this.data2;
        String sql = "SELECT SUM(CR.VALOR) \n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND CR.ID_EXERCICIO BETWEEN " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", "")))) + " AND " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'", "")))) + "\n"
                + "AND CR.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND R.VINCULO_EDUCACAO = 'S'";

        sql += condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums FICHA_DESPESA.VL_ORCADA for the exercise after data1's year (2024 when data1 is in
     * 2023); no date clause applies, because the local condicao stays empty.
     */
    public double getOrcada(String id_despesa, String id_funcao, String sub_funcao) {
        String condicao = "";
        int prox_ano = Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(this.data1.replace("'", "")))) + 1;
        String sql = "SELECT SUM(fh.VL_ORCADA) \n"
                + "FROM CONTABIL_FICHA_DESPESA FH \n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE fh.ID_EXERCICIO = " + (Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(this.data1.replace("'", "")))) + 1)
                + "\nAND fh.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND D.ID_DESPESA = " + Util.quotarStr(id_despesa)
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao);

        // Resource filters follow the same opcao rule as getMovimento.
        if (opcao == 3) {
            sql += this.condicao.equals("") ? "" : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
        } else {
            sql += this.condicao.equals("") ? ""
                    : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
            sql += "\nAND (R.VINCULO_EDUCACAO <> 'S' OR R.VINCULO_EDUCACAO IS NULL)";
        }

        // The subfuncao filter is added after the resource filters; the local condicao appended
        // here is empty.
        sql += "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao) + condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Next-exercise VL_ORCADA for the summary row, limited to the funcao and to resources with
     * VINCULO_EDUCACAO = 'S'.
     */
    public double getOrcadaVinculado(String id_funcao) {
        String condicao = "";
        int prox_ano = Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(this.data1.replace("'", "")))) + 1;
        String sql = "SELECT SUM(fh.VL_ORCADA) \n"
                + "FROM CONTABIL_FICHA_DESPESA FH \n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE fh.ID_EXERCICIO = " + (Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(this.data1.replace("'", "")))) + 1)
                + "\nAND fh.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND R.VINCULO_EDUCACAO = 'S'";

        sql += condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same as getOrcada but for data1's own exercise; getRelatorio adds this to the period's
     * credits to form the dotacao.
     */
    public double getOrcada2(String id_despesa, String id_funcao, String sub_funcao) {
        String condicao = "";
        int prox_ano = Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(this.data1.replace("'", "")))) + 1;
        String sql = "SELECT SUM(fh.VL_ORCADA) \n"
                + "FROM CONTABIL_FICHA_DESPESA FH \n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE fh.ID_EXERCICIO = " + (Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(this.data1.replace("'", "")))))
                + "\nAND fh.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND D.ID_DESPESA = " + Util.quotarStr(id_despesa)
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao);

        if (opcao == 3) {
            sql += this.condicao.equals("") ? "" : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
        } else {
            sql += this.condicao.equals("") ? ""
                    : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
            sql += "\nAND (R.VINCULO_EDUCACAO <> 'S' OR R.VINCULO_EDUCACAO IS NULL)";
        }

        sql += "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao) + condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Own-exercise VL_ORCADA for the summary row, the counterpart of getOrcada2.
     */
    public double getOrcadaVinculado2(String id_funcao) {
        String condicao = "";
        int prox_ano = Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(this.data1.replace("'", "")))) + 1;
        String sql = "SELECT SUM(fh.VL_ORCADA) \n"
                + "FROM CONTABIL_FICHA_DESPESA FH \n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE fh.ID_EXERCICIO = " + (Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(this.data1.replace("'", "")))))
                + "\nAND fh.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND R.VINCULO_EDUCACAO = 'S'";

        sql += condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums CONTABIL_EMPENHO.VALOR for the two listed TIPO_DESPESA codes, bounded by the exercise
     * years of data1 through data2 and by EM.DATA inside the range; getLiquidado and getPagamento
     * accept a longer list of four codes.
     */
    public double getEmpenhado(String id_despesa, String id_funcao, String sub_funcao) {
        String condicao = "";
        condicao = " AND EM.DATA BETWEEN " + this.data1 + " AND " + this.data2;
        String sql = "SELECT SUM(EM.VALOR) "
                + "FROM CONTABIL_EMPENHO EM\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE EM.ID_EXERCICIO BETWEEN " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", "")))) + " AND " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'", "")))) + "\n"
                + "AND EM.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA')"
                + " AND D.ID_DESPESA = " + Util.quotarStr(id_despesa)
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao);

        if (opcao == 3) {
            sql += this.condicao.equals("") ? "" : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
        } else {
            sql += this.condicao.equals("") ? ""
                    : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
            sql += "\nAND (R.VINCULO_EDUCACAO <> 'S' OR R.VINCULO_EDUCACAO IS NULL)";
        }

        sql += "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao) + condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Empenho total for the summary row; besides funcao and VINCULO_EDUCACAO = 'S' it also
     * requires FH.ID_APLICACAO to start with one of two fixed prefixes, a filter the other
     * *Vinculado methods do not apply.
     */
    public double getEmpenhadoVinculado(String id_funcao) {
        String condicao = "";
        condicao = " AND EM.DATA BETWEEN " + this.data1 + " AND " + this.data2;
        String sql = "SELECT SUM(EM.VALOR) "
                + "FROM CONTABIL_EMPENHO EM\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE EM.ID_EXERCICIO BETWEEN " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", "")))) + " AND " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'", "")))) + "\n"
                + "AND EM.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA')"
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND (FH.ID_APLICACAO LIKE '022%' OR FH.ID_APLICACAO LIKE '052%')"
                + "\nAND R.VINCULO_EDUCACAO = 'S'";

        sql += condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Raises the educacao flag when at least one liquidation dated in the years of data1 through
     * data2 belongs to this despesa, funcao and subfuncao under a resource with VINCULO_EDUCACAO =
     * 'S'. It selects rows rather than a sum, so an empty result means no link; the flag is never
     * cleared here.
     */
    private void verificaVinculoEducacao(String id_despesa, String id_funcao, String sub_funcao) {
        String sql = "SELECT R.VINCULO_EDUCACAO\n"
                + "FROM CONTABIL_LIQUIDACAO L \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE EXTRACT(YEAR FROM L.DATA) BETWEEN " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", "")))) + " AND " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'", "")))) + "\n"
                + "AND EM.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND D.ID_DESPESA = " + Util.quotarStr(id_despesa)
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao);

        // condicao here is the field, as no local is declared; both branches build the same
        // clauses, so opcao has no effect on this check.
        if (opcao == 3) {
            sql += condicao.equals("") ? "" : "\nAND FH.ID_APLICACAO IN (" + condicao + ")";
            sql += "\nAND (R.VINCULO_EDUCACAO = 'S')";
        } else {
            sql += condicao.equals("") ? ""
                    : "\nAND FH.ID_APLICACAO IN (" + condicao + ")";
            sql += "\nAND (R.VINCULO_EDUCACAO = 'S')";
        }

        sql += "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao);

        Vector qry = acesso.getMatrizPura(sql);
        if (qry.size() > 0) {
            this.educacao = true;
        }
    }

    /*
     * Retorna o valor liquidado para uma determinada despesa
     */
    public double getLiquidado(String id_despesa, String id_funcao, String sub_funcao) {
        // Sums CONTABIL_LIQUIDACAO.VALOR through each liquidation's empenho and ficha. The year
        // bound comes from L.DATA itself rather than an exercise column, and L.DATA must also lie
        // in the date range, so a liquidation counts by its own date whatever exercise its empenho
        // belongs to.
        String condicao = "";
        condicao = " AND L.DATA BETWEEN " + this.data1 + " AND " + this.data2;
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE EXTRACT(YEAR FROM L.DATA) BETWEEN " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", "")))) + " AND " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'", "")))) + "\n"
                + "AND EM.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND D.ID_DESPESA = " + Util.quotarStr(id_despesa)
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao);

        if (opcao == 3) {
            sql += this.condicao.equals("") ? "" : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
        } else {
            sql += this.condicao.equals("") ? ""
                    : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
            sql += "\nAND (R.VINCULO_EDUCACAO <> 'S' OR R.VINCULO_EDUCACAO IS NULL)";
        }
        
        sql += "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao) + condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Liquidation total for the summary row, limited to the funcao and to resources with
     * VINCULO_EDUCACAO = 'S'.
     */
    public double getLiquidadoVinculado(String id_funcao) {
        String condicao = "";
        condicao = " AND L.DATA BETWEEN " + this.data1 + " AND " + this.data2;
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON L.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE EXTRACT(YEAR FROM L.DATA) BETWEEN " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", "")))) + " AND " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'", "")))) + "\n"
                + "AND EM.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND R.VINCULO_EDUCACAO = 'S'";

        sql += condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /*
     * Retorna o valor pago para uma determinada despesa
     */
    public double getPagamento(String id_despesa, String id_funcao, String sub_funcao) {
        // Sums CONTABIL_PAGAMENTO.VALOR, bounded by P.ID_EXERCICIO between the years of data1 and
        // data2 and by P.DATA inside the range, with the same four TIPO_DESPESA codes as
        // getLiquidado and the usual opcao-dependent resource filters.
        String condicao = "";
        condicao = " AND P.DATA BETWEEN " + this.data1 + " AND " + this.data2;
        String sql = "SELECT SUM(P.VALOR)\n"
                + "FROM CONTABIL_PAGAMENTO P \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE P.ID_EXERCICIO BETWEEN " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", "")))) + " AND " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'", "")))) + "\n"
                + "AND P.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND D.ID_DESPESA = " + Util.quotarStr(id_despesa)
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao);

        if (opcao == 3) {
            sql += this.condicao.equals("") ? "" : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
        } else {
            sql += this.condicao.equals("") ? ""
                    : "\nAND FH.ID_APLICACAO IN (" + this.condicao + ")";
            sql += "\nAND (R.VINCULO_EDUCACAO <> 'S' OR R.VINCULO_EDUCACAO IS NULL)";
        }
        sql += "\nAND sf.ID_FUNCAO = " + Util.quotarStr(sub_funcao) + condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Payment total for the summary row, limited to the funcao and to resources with
     * VINCULO_EDUCACAO = 'S'.
     */
    public double getPagamentoVinculado(String id_funcao) {
        String condicao = "";
        condicao = " AND P.DATA BETWEEN " + this.data1 + " AND " + this.data2;
        String sql = "SELECT SUM(P.VALOR)\n"
                + "FROM CONTABIL_PAGAMENTO P \n"
                + "INNER JOIN CONTABIL_EMPENHO EM ON P.ID_REGEMPENHO = EM.ID_REGEMPENHO \n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = EM.ID_FICHA AND FH.ID_ORGAO = EM.ID_ORGAO AND FH.ID_EXERCICIO = EM.ID_EXERCICIO\n"
                + "inner join CONTABIL_FUNCAO sf on sf.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "inner join CONTABIL_FUNCAO fu on fu.ID_REGFUNCAO = sf.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_DESPESA E ON E.ID_REGDESPESA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA M ON M.ID_REGDESPESA = E.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA G ON G.ID_REGDESPESA = M.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA C ON C.ID_REGDESPESA = G.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = FH.ID_APLICACAO\n\n"
                + "WHERE P.ID_EXERCICIO BETWEEN " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data1.replace("'", "")))) + " AND " + Util.getAno(Util.parseBrStrToDate(Util.parseSqlToBrDate(data2.replace("'", "")))) + "\n"
                + "AND P.ID_ORGAO IN (" + Util.quotarStr(Global.Orgao.id) + ")"
                + "\nAND EM.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                + "\nAND fu.ID_FUNCAO = " + Util.quotarStr(id_funcao)
                + "\nAND R.VINCULO_EDUCACAO = 'S'";

        sql += condicao;

        Vector qry = acesso.getMatrizPura(sql);

        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    //Classe Tabela
    public class Tabela {

        /**
         * One report line, as an inner class bound to its RptSIOPE; JRBeanCollectionDataSource
         * reads the values through the getters below, so the report's field names must match these
         * property names.
         */
        private String despesa;
        private String recurso;
        private double empenhado;
        private double liquidado;
        private double pago;
        /**
         * Holds getOrcada's result, the next exercise's VL_ORCADA, which also drives the aberto
         * filter.
         */
        private double divida;
        /**
         * Holds the period's credits plus data1's own-year VL_ORCADA.
         */
        private double dotacao;

        public double getDotacao() {
            return dotacao;
        }

        public void setDotacao(double dotacao) {
            this.dotacao = dotacao;
        }

        public String getDespesa() {
            return despesa;
        }

        public void setDespesa(String despesa) {
            this.despesa = despesa;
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

        public double getDivida() {
            return divida;
        }

        public void setDivida(double divida) {
            this.divida = divida;
        }

    }

}
