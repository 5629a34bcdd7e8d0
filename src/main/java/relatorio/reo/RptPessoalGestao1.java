/*
 * Builds a JasperReports report from accounting figures and sends it to a viewer, a PDF or HTML
 * file, or the printer. The constructor stores the reference month, the organ filter and a
 * fallback value, and opens a progress dialog. The optional setters must run before
 * exibirRelatorio, because it reads those fields. exibirRelatorio loads header, signature and
 * publication text, then calls getCorrenteLiquida, getDivida, getDespesaPessoal and getOperacoes,
 * which between them write numeric parameters a0 to a5 into one shared map. The a0 and a1 figures
 * are sums of twelve single-month queries that walk a rolling window ending at the reference
 * month; the others are year-to-date or single-month ledger and receipt sums.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.view.JasperViewer;

public class RptPessoalGestao1 {

    /**
     * Source of every query. newQuery results are read with next() and typed getters, while the
     * two ledger helpers open a new transaction on each call.
     */
    private Acesso acesso;
    /**
     * Created and shown in the constructor and disposed at the end of exibirRelatorio, so an
     * instance shows it for one report run only.
     */
    private DlgProgresso progress;
    /**
     * Reference month, expected 1 to 12. It ends the twelve-month windows and bounds the
     * year-to-date and single-month ledger and receipt sums.
     */
    private int mes;
    /**
     * Output choice, used only when ver_tela is false. 1 exports PDF, any other non-zero value
     * exports HTML, and 0, the default, sends the report straight to the printer.
     */
    private int opcao;
    /**
     * When true, the filled report opens in a viewer window and opcao and fileName are not
     * consulted.
     */
    private Boolean ver_tela = true;
    /**
     * Organ list spliced verbatim inside SQL IN (...) clauses in most of the figure queries, so it
     * must already be a comma-separated list of quoted literals.
     */
    private String condicao;
    /**
     * Passed to the template as the quadrimestre parameter.
     */
    private String titulo;
    private String quadrimestre;
    /**
     * Selects the publication template and adds the cost line built from vlPublicacao. It takes
     * effect only if setPublica runs before exibirRelatorio.
     */
    private boolean publica;
    private String vlPublicacao;
    /**
     * Target path for the PDF or HTML export. It is read only when ver_tela is false and opcao is
     * non-zero.
     */
    private String fileName;
    /**
     * Value placed in parameter a0 for every organ except id 020000, which gets the total computed
     * in getCorrenteLiquida instead.
     */
    private double vl_rcl;

    /**
     * Stores the inputs and shows the progress dialog right away, so it stays on screen during the
     * database work that exibirRelatorio later performs and ends by disposing it.
     */
    public RptPessoalGestao1(Acesso acesso, Boolean visualizar, int mes, String condicao, String titulo, String quadrimestre, double vl_rcl) {

        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.mes = mes;
        this.vl_rcl = vl_rcl;
        this.condicao = condicao;
        this.titulo = titulo;
        this.quadrimestre = quadrimestre;
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate paint of the dialog with its own Graphics instead of waiting for a
        // queued repaint.
        progress.update(progress.getGraphics());
    }

    /**
     * Gathers all report parameters, fills the template and routes the result to the chosen
     * output. Any exception raised while filling or exporting shows an error dialog, and the
     * progress dialog is disposed afterwards in every case that reaches the end of the method.
     */
    public void exibirRelatorio() {

        InputStream gif_data = null;
        Map parametros;
        String sql;
        String cidade = null,
                estado = null,
                setor = null,
                titulo_nome = null;

        // Reads the name, coat-of-arms bytes, city and state of the current organ, selected by
        // Global.Orgao.id.
        sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);

        byte brasao_bytes[] = null;
        try {
            // Only the first row is read. If reading fails, the exception is printed, the header
            // values stay null and the report is still produced.
            qry.next();
            titulo_nome = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();
        // The image is built only when bytes were read. A missing coat of arms therefore leaves
        // logo out of the map instead of adding an empty image.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // USUARIO
        String usuario_data = Global.Usuario.nome + " - ";
        // Footer text is the user name, a dash and today's date as formatted by
        // Util.parseSqlToBrDate.
        usuario_data += Util.parseSqlToBrDate(new Date());

        // PREENCHE FILTROS
        parametros = new HashMap();

        // municipio and orgao both receive the city, and titulo and estado both receive the state
        // read above.
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", cidade); //cidade              
        parametros.put("titulo", estado);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);   
        // Reference month formatted with the 00 pattern, then a slash and the exercise year.
        parametros.put("exercicio", "REFERÊNCIA: " + Util.formatar("00", mes) + "/" + Global.exercicio);
        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        // Signatory names and roles come from the current exercise row. Only its first row is
        // read, and the values pass to the template unchanged.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTROLE, CARGO_CONTROLE "
                + " FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        String conInterno = qry_as.getString("CONTROLE");
        String cargo_conInterno = qry_as.getString("CARGO_CONTROLE");

        parametros.put("nomePrefeito", assinal);
        parametros.put("cargoPrefeito", cargo_assinal);
        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);
        parametros.put("nomeContador", assina3);
        parametros.put("cargoContador", cargo_assina3);
        parametros.put("nomeControleInterno", conInterno);
        parametros.put("cargoControleInterno", cargo_conInterno);       
        parametros.put("ano", String.valueOf(Global.exercicio));
        // The report's quadrimestre parameter is filled from the titulo field.
        parametros.put("quadrimestre", titulo);
        // Joins the organ name, the cost text from setVlPublicacao and the PUBLICA_REO description
        // of the exercise. Without setPublica(true) the parameter is absent from the map.
        if (publica) {
            parametros.put("vlPublicacao", "Publicação " + Global.Orgao.nome + ". Custo: R$ " + vlPublicacao + " " + getDescricaoCusto());
        }

        // The four figure methods are independent of each other: each only reads fields and writes
        // its own keys. Their order is free as long as all of them run before the fill below.
        progress.setMaxProgress(8);
        getCorrenteLiquida(parametros);
        progress.setMaxProgress(7);
        getDivida(parametros);
        progress.setMaxProgress(6);
        getDespesaPessoal(parametros);
        getOperacoes(parametros);

        // The data source is the exercise row itself, at most one row because it selects by id.
        // The computed figures reach the template only through the parameter map.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;

        qry = acesso.getQuery(sql);

        JasperPrint impressao = null;
        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            // publica picks the gestao_publica template, otherwise percentual_pessoal. Both are
            // loaded from the classpath under /rpt.
            if (publica) {
                impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/gestao_publica.jasper"), parametros, jrRS);
            } else {
                impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/percentual_pessoal.jasper"), parametros, jrRS);
            }
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else if (opcao != 0) {
                JRExporter exportador;
                if (opcao == 1) {
                    exportador = new JRPdfExporter();
                } else {
                    exportador = new JRHtmlExporter();
                }
                exportador.setParameter(JRExporterParameter.JASPER_PRINT, impressao);
                exportador.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, this.fileName);
                exportador.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE);
                exportador.setParameter(JRHtmlExporterParameter.CHARACTER_ENCODING, "ISO-8859-1");
                exportador.exportReport();
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Runs after the try block on both the success path and a caught failure.
        progress.dispose();
    }

    /**
     * Returns the PUBLICA_REO text of the current exercise row. In this class it is called only
     * for the publication line, so only when publica is true.
     */
    public String getDescricaoCusto() {
        String descricao;
        String sql = "SELECT E.PUBLICA_REO AS DESCRICAO\n"
                + "FROM EXERCICIO E \n"
                + "WHERE E.ID_EXERCICIO = " + Global.exercicio;
        System.out.println(sql);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        descricao = qry.getString("DESCRICAO");

        return descricao;
    }

    // *************** CORRENTE LIQUIDA ************************
    public void getCorrenteLiquida(Map param) {
        // Computes a twelve-month receipts total. It adds the current receipts, adds the larger of
        // two deduction totals for each deduction group, then subtracts the compensation and
        // contribution totals. The result goes into a0 only when the organ id is 020000; other
        // organs get vl_rcl, although every query here still runs.
        double total_arrecada = 0D;
        double valor = 0D;
        String sql;
        int referencia = mes;
        if (referencia == 12) {
            referencia = 0;
        }
        int anoRef;
        if (referencia > 1) {
            anoRef = Global.exercicio - 1;
        } else {
            anoRef = Global.exercicio;
        }
        //RECEITAS CORRENTES
        double total = 0D;
        // Walks seven parent levels from the budgeted item up to ancestor C and keeps top-level
        // digit 1, so at most one row comes back. That row decides whether the monthly loop runs
        // and supplies the code passed to getArrecadada. Level-U codes starting with 95 or 97 are
        // left out, and this query filters by the current organ alone, not by condicao.
        sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = '1'"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        total = 0D;
        while (qry.next()) {
            // The window starts at the month after mes, wrapping 12 to 1, and in the previous year
            // unless the start is January. For mes 4 of exercise 2020, the loop reads months 5 to
            // 12 of 2019, then the reset below moves it to months 1 to 4 of 2020, twelve in all.
            // For mes 12 it reads January to December of 2020.
            referencia = mes + 1;
            if (referencia > 12) {
                referencia = 1;
            }
            if (referencia > 1) {
                anoRef = Global.exercicio - 1;
            } else {
                anoRef = Global.exercicio;
            }
            total = 0D;
            for (int i = 0; i <= 11; i++) {
                valor = getArrecadada(qry.getString(1), referencia, anoRef, "C", 1);
                total += valor;
                // After month 12 the year advances and referencia drops to 0, so the increment
                // below makes it 1. On the last pass the advanced values are simply discarded.
                if (referencia > 11) {
                    anoRef++;
                    referencia = 0;
                }
                System.out.println("Valor: " + referencia + " => " + Util.parseSqlToBrFloat(valor));
                referencia++;
            }

            System.out.println("Total Receita Bruta: " + Util.parseSqlToBrFloat(total));
            total_arrecada += total;
        }

        //DEDUCOES DE RECEITA CORRENTE
        sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('95', '97') "
                + "\nAND fh.ID_ORGAO IN (" + condicao + ")"
                + "\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";

        // The query above returns one row for each level-U two-digit code, 95 or 97, that has
        // budget entries in the organs of condicao. Each row adds its own twelve-month deduction
        // total.
        qry = acesso.newQuery(sql);
        valor = 0D;
        referencia = mes;
        if (referencia == 12) {
            referencia = 0;
        }
        if (referencia > 1) {
            anoRef = Global.exercicio - 1;
        } else {
            anoRef = Global.exercicio;
        }
        while (qry.next()) {
            referencia = mes + 1;
            if (referencia > 12) {
                referencia = 1;
            }
            if (referencia > 1) {
                anoRef = Global.exercicio - 1;
            } else {
                anoRef = Global.exercicio;
            }
            total = 0D;
            double total1 = 0D;

            for (int i = 0; i <= 11; i++) {
                valor = getArrecadadaDeducao(qry.getString(1), referencia, anoRef, "U", 2);
                // For every month, the sum for level-A code 172401 is also taken and negated. Both
                // totals cover the same twelve months.
                double vl_trans = getArrecadada("172401", referencia, anoRef, "A", 6) * -1D;
                total += valor;
                total1 += vl_trans;
                if (referencia > 11) {
                    anoRef++;
                    referencia = 0;
                }

                referencia++;
            }
            System.out.println(Util.parseSqlToBrFloat(total1));
            // Only the larger of the two twelve-month totals is added. With a deduction total of
            // -800 and a negated 172401 total of -1000, the -800 is added.
            if (total > total1) {
                total_arrecada += total;
            } else {
                total_arrecada += total1;
            }
        }

        // COMPENSACAO FINANCEIRA (192210)
        sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 6) = '192210'"
                + "\nAND fh.ID_ORGAO IN (" + condicao + ") and O.FUNCAO = 'F'"
                + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";

        // This sum only gates the subtraction. It returns at most one row, because it groups on a
        // prefix fixed by the filter. When budget items under level-A code 192210 exist for organs
        // with FUNCAO 'F', the twelve monthly sums from getSomaCompensacao are subtracted.
        qry = acesso.newQuery(sql);
        valor = 0D;
        referencia = mes;

        if (referencia == 12) {
            referencia = 0;
        }
        if (referencia > 1) {
            anoRef = Global.exercicio - 1;
        } else {
            anoRef = Global.exercicio;
        }
        while (qry.next()) {
            referencia = mes + 1;
            if (referencia > 12) {
                referencia = 1;
            }
            if (referencia > 1) {
                anoRef = Global.exercicio - 1;
            } else {
                anoRef = Global.exercicio;
            }
            total = 0D;
            for (int i = 0; i <= 11; i++) {
                valor = getSomaCompensacao(referencia, anoRef);
                total += valor;
                if (referencia > 11) {
                    anoRef++;
                    referencia = 0;
                }
                referencia++;
                System.out.println("redutor: " + i + " => " + Util.parseSqlToBrFloat(total));
            }

            System.out.println(Util.parseSqlToBrFloat(total));
            total_arrecada -= total;
        }

        //CONT. PATRONAL PREV. DOS SERVIDORES        
        sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(s.ID_RECEITA FROM 1 FOR 8) in ('12102907', '12102909', '12102911')"
                + "\nAND fh.ID_ORGAO IN (" + condicao + ") and O.FUNCAO = 'F'"
                + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 4)";
        // Same gating for the three eight-character level-S codes. One twelve-month subtraction of
        // getSomaContribuicao happens for each returned group of four-character level-A prefixes.
        qry = acesso.newQuery(sql);
        valor = 0D;
        referencia = mes;

        if (referencia == 12) {
            referencia = 0;
        }
        if (referencia > 1) {
            anoRef = Global.exercicio - 1;
        } else {
            anoRef = Global.exercicio;
        }
        while (qry.next()) {
            referencia = mes + 1;
            if (referencia > 12) {
                referencia = 1;
            }
            if (referencia > 1) {
                anoRef = Global.exercicio - 1;
            } else {
                anoRef = Global.exercicio;
            }
            total = 0D;
            for (int i = 0; i <= 11; i++) {
                valor = getSomaContribuicao(referencia, anoRef);
                total += valor;
                if (referencia > 11) {
                    anoRef++;
                    referencia = 0;
                }
                referencia++;
                System.out.println("redutor: " + i + " => " + Util.parseSqlToBrFloat(total));
            }
            total_arrecada -= total;
        }
        System.out.println(Util.parseSqlToBrFloat(total));

        // Only organ 020000 reports the computed figure. Every other organ reports the vl_rcl
        // value supplied to the constructor.
        if (Global.Orgao.id.equals("020000")) {
            param.put("a0", total_arrecada);
        } else {
            param.put("a0", vl_rcl);
        }
        System.out.println(total_arrecada);
    }

    /**
     * Sums receipt entries of types REO or ROA in one month of the budget exercise ano. It matches
     * level-S codes starting with one of three eight-character codes, in organs of condicao with
     * FUNCAO 'F', and leaves out level-U codes starting with 95 or 97.
     */
    private double getSomaContribuicao(int mes, int ano) {

        String where_sql = "";

        where_sql = "\nAND SUBSTRING(s.ID_RECEITA FROM 1 FOR 8) in ('12102907', '12102909', '12102911')";
        where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = " + ano
                + where_sql
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND fh.ID_ORGAO IN (" + condicao + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    /**
     * Same shape as getSomaContribuicao, but it matches level-S codes whose first six characters
     * are 192210.
     */
    private double getSomaCompensacao(int mes, int ano) {

        String where_sql = "";

        where_sql = "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) = '192210' ";
        where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = " + ano
                + where_sql
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND fh.ID_ORGAO IN (" + condicao + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    /**
     * Sums one month's receipt entries whose code at level alias, cut to quant characters, equals
     * id. For years before 2008 the compared code is always 97, whatever id is passed. Level-U
     * codes starting with 92 are left out. getCorrenteLiquida calls it with alias U and quant 2,
     * so for id 95 in a 2010 month it sums level-U 95 entries of that month.
     */
    public double getArrecadadaDeducao(String id, int mes, int ano, String alias, int quant) {
        String where_sql = "";

        if (ano < 2008) {
            // alias is spliced into the SQL, so it must be one of the join aliases D, S, A, R, F,
            // U or C.
            where_sql = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = '97'";
        } else {
            where_sql = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        }
        where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano
                + where_sql
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'"
                + "\nAND fh.ID_ORGAO IN (" + condicao + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    // ************* divida ********************
    private void getDivida(Map param) {

        // a2 adds credit-minus-debit balances for three sets of ledger prefixes of 3, 5 and 9
        // characters. Each set contributes its opening month-0 balance plus the movements of
        // months 1 to mes of the current exercise.
        double vl_divida = total_Anterior("'221'", 3, "C");
        vl_divida += total_Anterior("'22210','22220', '22231', '21230', '22236', '22239', '22241', '22242', '22244', '22247'", 5, "C");
        vl_divida += total_Anterior("'222320000', '222350000', '222490000', '212170200'", 9, "C");

        double vl_atual = total_Bimestre_Atual("'221'", 3, "C");
        vl_atual += total_Bimestre_Atual("'22210','22220', '22231', '21230', '22236', '22239', '22241', '22242', '22244', '22247'", 5, "C");
        vl_atual += total_Bimestre_Atual("'222320000', '222350000', '222490000', '212170200'", 9, "C");

        param.put("a2", vl_divida + vl_atual);

        // a3 applies the same opening-plus-movements sum to prefix 19957, but with debit minus
        // credit.
        double vl_garantia = total_Anterior("'19957'", 5, "D");
        double vl_garantia_atual = total_Bimestre_Atual("'19957'", 5, "D");
        param.put("a3", vl_garantia + vl_garantia_atual);
    }

    /**
     * Returns the sum of two one-month totals. The first is entries whose alias-level code prefix
     * equals id, leaving out level-U codes starting with 95, 97 or 92. The second is entries under
     * level-U code 92 whose level-D prefix equals id. quant must equal the length of id for the
     * prefixes to match.
     */
    private double getArrecadada(String id, int mes, int ano, String alias, int quant) {
        String where_sql = "";
        where_sql = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano
                + where_sql
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'"
                + "\nand fh.ID_ORGAO in (" + condicao + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0D;

        if (!qry.next()) {
            valor = 0D;
        } else {
            valor = qry.getDouble(1);
        }

        // The second pass always compares the D level, whatever alias was passed. So for
        // getCorrenteLiquida's call with C and 1, it matches budget items whose own code starts
        // with 1.
        where_sql = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        where_sql += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

        sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano
                + where_sql
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'"
                + "\nand fh.ID_ORGAO in (" + condicao + ")";

        qry = acesso.newQuery(sql);

        if (qry.next()) {
            return valor + qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    // *************** OPERACOES DE CREDITO ************************
    private void getOperacoes(Map param) {
        // a4 is the year-to-date sum, months 1 to mes of the current exercise, of receipt entries
        // whose budget code starts with 211 or 212 and whose application code starts with 07. a5
        // is the ledger credit minus debit for prefix 21161 in the single month mes. Each key is
        // put only when its query returns a row.
        String where_sql = "";

        double total = 0D;

        // Unlike the rolling-window helpers, these queries filter the organ on the entry itself
        // and cap the month with <= mes instead of walking twelve months.
        where_sql = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR 3) = '211' and substring(fh.ID_APLICACAO from 1 for 2) = '07'";

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + Global.exercicio
                + where_sql
                + "\nAND EXTRACT(MONTH FROM L.DATA) <= " + mes
                + "\nand l.ID_ORGAO in (" + condicao + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            total = qry.getDouble(1);
        }

        where_sql = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR 3) = '212' and substring(fh.ID_APLICACAO from 1 for 2) = '07'";

        sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + Global.exercicio
                + where_sql
                + "\nAND EXTRACT(MONTH FROM L.DATA) <= " + mes
                + "\nand l.ID_ORGAO in (" + condicao + ")";
        qry = acesso.newQuery(sql);
        if (qry.next()) {
            total += qry.getDouble(1);
            param.put("a4", total);
        }

        where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '21161' ";
        where_sql += "\nAND R.MES = " + mes;
        sql = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio
                + where_sql
                + "\nand r.ID_ORGAO in (" + condicao + ")";
        qry = acesso.newQuery(sql);
        if (qry.next()) {
            param.put("a5", qry.getDouble(1));
        }

    }

    /**
     * Sums ledger movements of months 1 to mes of the current exercise for plan codes whose first
     * quant characters are in id. natureza D gives debit minus credit; any other value gives
     * credit minus debit. An SQLException is printed and yields 0.
     */
    private double total_Bimestre_Atual(String id, int quant, String natureza) {

        ResultSet qry = null;
        String where_sql = "";
        String select = "";
        double out = 0D;

        // Each entry in id must be a quoted literal of exactly quant characters, otherwise the
        // SUBSTRING comparison never matches it.
        where_sql = "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR " + quant + ") IN (" + id + ")";
        where_sql += "\nAND R.MES BETWEEN 1 AND " + mes;

        if (natureza.equals("D")) {
            select = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
        } else {
            select = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";
        }

        try {
            String sql = select
                    + "\nFROM CONTABIL_RAZAO R"
                    + "\nJOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"
                    + "\nWHERE r.ID_ORGAO in (" + condicao + ")"
                    + "\nAND R.ID_EXERCICIO = " + Global.exercicio
                    + "\n" + where_sql;
            // Opens a fresh transaction for each call. Closing the statement after reading also
            // closes its result set, and a NULL aggregate reads as 0 through ResultSet.getDouble.
            qry = acesso.novaTransacao().createEddyStatement().executeQuery(sql);
            qry.next();
            double vl_inicial = qry.getDouble(1);
            qry.getStatement().close();
            out = vl_inicial;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return out;
    }

    // *************** SALDO ANTERIOR (MES 0) ************************
    private double total_Anterior(String id, int quant, String natureza) {

        // Same query shape as total_Bimestre_Atual but limited to month 0. getDivida pairs it with
        // the months 1 to mes from total_Bimestre_Atual.
        ResultSet qry = null;
        String select = "";
        double out = 0D;

        if (natureza.equals("D")) {
            select = "SELECT SUM(R.VL_DEBITO - R.VL_CREDITO)";
        } else {
            select = "SELECT SUM(R.VL_CREDITO - R.VL_DEBITO)";
        }

        try {
            String sql = select
                    + "\nFROM CONTABIL_RAZAO R"
                    + "\nJOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO"
                    + "\nWHERE r.ID_ORGAO in (" + condicao + ")"
                    + "\nAND R.MES = 0 AND R.ID_EXERCICIO = " + Global.exercicio
                    + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR " + quant + ") IN (" + id + ")";
            qry = acesso.novaTransacao().createEddyStatement().executeQuery(sql);
            qry.next();
            double vl_inicial = qry.getDouble(1);
            qry.getStatement().close();
            out = vl_inicial;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return out;
    }

    /**
     * Builds a1 from five passes over the same twelve-month window ending at mes. Three passes add
     * liquidated spending: an element list with two companion sums, a year-dependent list, and
     * subelement 31901160. Two passes subtract: a subelement list together with element 319091,
     * and a capped monthly reduction. Each pass resets the window before starting.
     */
    public void getDespesaPessoal(Map param) {
        double total_arrecada = 0D;
        double valor = 0D;
        double valor1 = 0D;
        double valor2 = 0D;
        double total = 0D;

        // Same window as getCorrenteLiquida. For example, mes 12 starts at January of the
        // exercise, and any other month starts at mes + 1 of the previous year.
        int referencia = mes;
        if (referencia == 12) {
            referencia = 1;
        } else {
            referencia = mes + 1;
        }        
        int anoRef;
        if (referencia > 1) {
            anoRef = Global.exercicio - 1;
        } else {
            anoRef = Global.exercicio;
        }
        String cc1 = "'319007', '319013', '319107', '319113', '319507', '319513', '319607', '319613', '319001', '319003', '319005', '319501', '319503', '319505', '319601', '319603', '319605',"
                + "'319008', '319508', '319608',"
                + "'319092', '319592', '319692',"
                + "'319091', '319591', '319691',"
                + "'319094', '319594', '319694'";
        double total_valor = 0D;
        double total_valor1 = 0D;
        double total_valor2 = 0D;
        // Each month adds the element list, getTotalVenctos and getTotalOutros. getTotalVenctos
        // leaves out 31901160 and the third pass adds that subelement on its own, so it is counted
        // once.
        for (int i = 0; i <= 11; i++) {
            valor = getTotal1(cc1, referencia, anoRef);
            valor1 = getTotalVenctos(referencia, anoRef);
            valor2 = getTotalOutros(referencia, anoRef);
            total += valor1 + valor2 + valor;
            total_valor += valor;
            total_valor1 += valor1;
            total_valor2 += valor2;

            if (referencia > 11) {
                anoRef++;
                referencia = 0;
            }
            System.out.println("valor" + referencia + " =>" + Util.parseSqlToBrFloat(valor1));
            referencia++;
        }
        System.out.println("Total: valor " + Util.parseSqlToBrFloat(total_valor));
        System.out.println("Total: valor1 " + Util.parseSqlToBrFloat(total_valor1));
        System.out.println("Total: valor2 " + Util.parseSqlToBrFloat(total_valor2));
        System.out.println("Total: varios " + Util.parseSqlToBrFloat(total));
        total_arrecada += total;
        System.out.println(Util.parseSqlToBrFloat(total));

        valor = 0D;
        valor1 = 0D;
        valor2 = 0D;
        total = 0D;

        referencia = mes;
        if (referencia == 12) {
            referencia = 1;
        } else {
            referencia = mes + 1;
        }        
        if (referencia > 1) {
            anoRef = Global.exercicio - 1;
        } else {
            anoRef = Global.exercicio;
        }
        String cc1_2012 = "'319004', '339034', '319034'";
        cc1 = "'319004', '319504', '319604', '339034', '339534', '339634', '319034', '319534', '319634'";
        for (int i = 0; i <= 11; i++) {
            // Years before 2013 use the three-code list; later years also use six extra codes. A
            // window that crosses into 2013 switches lists mid-loop. For mes 6 of 2013, July to
            // December 2012 use the short list and January to June 2013 use the long one.
            if (anoRef < 2013) {
                valor = getTotal1(cc1_2012, referencia, anoRef);
            } else {
                valor = getTotal1(cc1, referencia, anoRef);
            }

            total += valor;
            if (referencia > 11) {
                anoRef++;
                referencia = 0;
            }
            referencia++;
        }
        System.out.println("Total: '3319004', '339034', '319034' " + Util.parseSqlToBrFloat(total));
        total_arrecada += total;
        System.out.println(Util.parseSqlToBrFloat(total));

        valor = 0D;
        valor1 = 0D;
        valor2 = 0D;
        total = 0D;

        referencia = mes;
        if (referencia == 12) {
            referencia = 1;
        } else {
            referencia = mes + 1;
        }        
        if (referencia > 1) {
            anoRef = Global.exercicio - 1;
        } else {
            anoRef = Global.exercicio;
        }

        cc1 = "'31901160', '31951160', '31961160'";
        for (int i = 0; i <= 11; i++) {
            valor = getTotalSubelem(cc1, referencia, anoRef);
            total += valor;
            if (referencia > 11) {
                anoRef++;
                referencia = 0;
            }
            referencia++;
        }
        System.out.println("Total: 31901160 " + Util.parseSqlToBrFloat(total));
        total_arrecada += total;
        System.out.println("SUB TOTAL (I) " + Util.parseSqlToBrFloat(total_arrecada));

        valor = 0D;
        valor1 = 0D;
        valor2 = 0D;
        total = 0D;

        referencia = mes;
        if (referencia == 12) {
            referencia = 1;
        } else {
            referencia = mes + 1;
        }        
        if (referencia > 1) {
            anoRef = Global.exercicio - 1;
        } else {
            anoRef = Global.exercicio;
        }

        cc1 = "'31909415', '31959415', '31969415', '31909416', '31901311', '31959416', '31951311', '31969416', '31961311', '31909291', '31959291', '31969291'";
        for (int i = 0; i <= 11; i++) {
            valor = getTotalSubelem(cc1, referencia, anoRef);
            // Element 319091 is also in the first pass's list, so its liquidations are added there
            // and taken out again here along with the subelement list.
            valor += getTotal1("'319091'", referencia, anoRef);
            System.out.println("i => " + Util.parseSqlToBrFloat(valor));
            total += valor;
            if (referencia > 11) {
                anoRef++;
                referencia = 0;
            }
            referencia++;
        }
        System.out.println("Total: 31909415 16... " + Util.parseSqlToBrFloat(total));
        total_arrecada -= total;
        System.out.println(Util.parseSqlToBrFloat(total));

        valor = 0D;
        valor1 = 0D;
        valor2 = 0D;
        total = 0D;

        referencia = mes;
        if (referencia == 12) {
            referencia = 1;
        } else {
            referencia = mes + 1;
        }        
        if (referencia > 1) {
            anoRef = Global.exercicio - 1;
        } else {
            anoRef = Global.exercicio;
        }
        // Each month gets five amounts. A comes from extra-budget account 211110300, B from a
        // subelement list, C from revenue with two-digit and one-digit codes, D from revenue codes
        // 121099 and 721099, and E from year-dependent elements. A only takes part in deciding
        // whether the month counts.
        for (int i = 0; i <= 11; i++) {
            double valor_A = getTotalExtra("'211110300'", referencia, anoRef);
            double valor_B = getTotalSubelem(" '31911340', '31911341', '31911342', '31911343', '31911344', '31911345', '31911346', '31911347', '31911348', '31911349', '31911350', '31911351', '31911352', '31901353'", referencia, anoRef);
            double valor_C = 0D;
            valor_C = getTotalReceitaSCE("'11', '13', '14', '15', '16', '17', '18', '19'", referencia, anoRef);
            valor_C += getTotalReceitaCE("'2', '8'", referencia, anoRef);
            double valor_D = getTotalReceita("'121099', '721099'", referencia, anoRef);
            double valor_E;
            if (anoRef < 2013) {
                valor_E = getTotalRPPS("'319001', '319003', '319005', '319009', '339001', '339003', '339005', '339009'", referencia, anoRef);
            } else {
                valor_E = getTotalRPPS("'319001', '319003', '319005', '319501', '319503', '319505', '319601', '319603', '319605'", referencia, anoRef);
            }

            // When A+B+C+D is positive, the month subtracts the smaller of E and B+C+D. With B
            // 100, C 50, D 0 and E 120, it takes 120; with E 200, it takes 150. A month where the
            // four sum to zero or less subtracts nothing.
            if (valor_A + valor_B + valor_C + valor_D > 0) {
                if (valor_E > valor_B + valor_C + valor_D) {
                    System.out.println("valor => " + Util.parseSqlToBrFloat(valor_B + valor_C + valor_D));
                    total += valor_B + valor_C + valor_D;
                } else {
                    System.out.println("valor => " + Util.parseSqlToBrFloat(valor_E));
                    total += valor_E;
                }
            }

            if (referencia > 11) {
                anoRef++;
                referencia = 0;
            }
            referencia++;
        }
        System.out.println("Total: redutores " + Util.parseSqlToBrFloat(total));
        total_arrecada -= total;
        System.out.println(Util.parseSqlToBrFloat(total));

        param.put("a1", total_arrecada);
    }

    /**
     * One-month liquidation sum for six-character element prefixes in id, with the year taken from
     * the liquidation date. It keeps empenho types EMO, EOA, SEO or SOA in the organs of condicao.
     */
    private double getTotalRPPS(String id, int mes, int ano) {
        String where_sql = "";

        where_sql = "\nand substring(d.ID_DESPESA from 1 for 6) in (" + id + ")";
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_ORGAO o on o.ID_ORGAO = e.ID_ORGAO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where extract(year from l.DATA) = " + ano
                + where_sql
                + "\nand e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') "
                + "\nand e.ID_ORGAO in (" + condicao + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    /**
     * One-month receipt sum for two-character budget code prefixes in id, with types REO or ROA
     * and organs of condicao with FUNCAO 'F'. The year is matched on the budget exercise, not on
     * the entry date.
     */
    private double getTotalReceitaSCE(String id, int mes, int ano) {
        String where_sql = "\nand substring(d.ID_RECEITA from 1 for 2) IN (" + id + ")";

        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "where l.TIPO IN ('REO', 'ROA') and fh.ID_EXERCICIO = " + ano
                + where_sql
                + "\nand l.ID_ORGAO in (" + condicao + ") AND o.FUNCAO = 'F' ";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    /**
     * Same as getTotalReceitaSCE but compares only the first character of the budget code, so
     * getDespesaPessoal passes single digits here.
     */
    private double getTotalReceitaCE(String id, int mes, int ano) {
        String where_sql = "\nand substring(d.ID_RECEITA from 1 for 1) IN (" + id + ")";

        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "where l.TIPO IN ('REO', 'ROA') and fh.ID_EXERCICIO = " + ano
                + where_sql
                + "\nand l.ID_ORGAO in (" + condicao + ") AND o.FUNCAO = 'F' ";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    /**
     * One-month sum of extra-budget entries of types REE or REA whose ficha is linked to a plan
     * account exactly in id. The year comes from the entry date.
     */
    private double getTotalExtra(String id, int mes, int ano) {
        String where_sql = "";

        where_sql = "\nand p.ID_PLANO in (" + id + ")";
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LANCTO_RECEITA l\n"
                + "inner join CONTABIL_FICHA_EXTRA f on f.ID_EXTRA = l.ID_EXTRA and f.ID_EXERCICIO = l.ID_EXERCICIO and f.ID_ORGAO = l.ID_ORGAO and f.TIPO_FICHA = l.TIPO_FICHA\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = f.ID_ORGAO\n"
                + "inner join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = f.ID_REGPLANO\n"
                + "where extract(year from l.DATA) = " + ano
                + where_sql
                + "\nand l.TIPO in ('REE', 'REA') and l.ID_ORGAO in (" + condicao + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    /**
     * One-month liquidation sum where the first six characters of the empenho's subelement code
     * are in id. The year comes from the liquidation date, and empenho types are limited to EMO,
     * EOA, SEO and SOA.
     */
    private double getTotal1(String id, int mes, int ano) {
        String where_sql = "";

        where_sql = "\nand substring(d.ID_DESPESA from 1 for 6) in (" + id + ")";
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where extract(year from l.DATA) = " + ano
                + where_sql
                + "\nand e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') and e.ID_ORGAO in (" + condicao + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    /**
     * Same as getTotal1 but compares eight characters, so id must hold eight-character codes;
     * shorter codes never match.
     */
    private double getTotalSubelem(String id, int mes, int ano) {
        String where_sql = "";

        where_sql = "\nand substring(d.ID_DESPESA from 1 for 8) in (" + id + ")";
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select sum(l.VALOR)"
                + "\nfrom CONTABIL_LIQUIDACAO l"
                + "\ninner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO"
                + "\ninner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO"
                + "\nwhere extract(year from l.DATA) = " + ano
                + where_sql
                + "\nand e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') and e.ID_ORGAO in (" + condicao + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    /**
     * One-month liquidations under element 319011, leaving out subelement 31901160, which
     * getDespesaPessoal adds in its own pass.
     */
    private double getTotalVenctos(int mes, int ano) {
        String where_sql = "";

        where_sql = "\nand substring(d.ID_DESPESA from 1 for 6) = '319011'"
                + "\nand substring(d.ID_DESPESA from 1 for 8) <> '31901160'";
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where extract(year from l.DATA) = " + ano
                + where_sql
                + "\nand e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') and e.ID_ORGAO in (" + condicao + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    /**
     * One-month receipt sum for six-character budget code prefixes in id, with types REO or ROA
     * and organs of condicao with FUNCAO 'F'. The year is matched on the budget exercise.
     */
    public double getTotalReceita(String id, int mes, int ano) {
        String where_sql = "";

        where_sql = "\nand substring(d.ID_RECEITA from 1 for 6) IN (" + id + ")";
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select SUM(L.VALOR)\n"
                + "FROM CONTABIL_LANCTO_RECEITA L\n"
                + "INNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "inner join CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "where l.TIPO IN ('REO', 'ROA') and fh.ID_EXERCICIO = " + ano
                + where_sql
                + "\nand l.ID_ORGAO in (" + condicao + ") AND o.FUNCAO = 'F' ";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    private double getTotalOutros(int mes, int ano) {
        String where_sql;

        // Before 2013, three element prefixes and two subelements count; from 2013, three more
        // subelements are added.
        if (ano < 2013) {
            // The parentheses keep the OR inside one condition, so the month, type and organ
            // filters still apply to both alternatives.
            where_sql = "\nand (substring(d.ID_DESPESA from 1 for 6) IN ('319016', '319067', '319096')"
                    + "\n or substring(d.ID_DESPESA from 1 for 8) IN ('31200101', '31200301'))";
        } else {
            where_sql = "\nand (substring(d.ID_DESPESA from 1 for 6) IN ('319016', '319067', '319096')"
                    + "\n or substring(d.ID_DESPESA from 1 for 8) IN ('31200101', '31200301', '33904712', '33954712', '33964712'))";
        }
        where_sql += "\nand extract(month from l.DATA) = " + mes;

        String sql = "select sum(l.VALOR)\n"
                + "from CONTABIL_LIQUIDACAO l\n"
                + "inner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO\n"
                + "inner join CONTABIL_DESPESA d on d.ID_REGDESPESA = e.ID_SUBELEMENTO\n"
                + "where extract(year from l.DATA) = " + ano
                + where_sql
                + "\nand e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA') "
                + "\nand e.ID_ORGAO in (" + condicao + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return (0.00);
        }
    }

    /**
     * @param publica the publica to set
     */
    public void setPublica(boolean publica) {
        // Must run before exibirRelatorio to take effect. It also switches the output to the
        // gestao_publica template.
        this.publica = publica;
    }

    /**
     * @param vlPublicacao the vlPublicacao to set
     */
    public void setVlPublicacao(String vlPublicacao) {
        // Cost text placed in the publication line, which is read only when publica is true.
        this.vlPublicacao = vlPublicacao;
    }

    public void setOpcao(int opcao) {
        // Read only when the viewer is off; the opcao field lists what each value does.
        this.opcao = opcao;
    }

    public void setFileName(String fileName) {
        // Must be set before exibirRelatorio when exporting, since it is passed to the exporter as
        // the output file name.
        this.fileName = fileName;
    }
}
