/*
 * Builds a revenue report from a JasperReports layout whose figures all arrive as entries of one
 * parameter map. exibirRelatorio reads the organ header, turns the selected entity types into the
 * where_orgao list, then calls eight helper methods in a fixed order. Each helper runs a budget
 * query over CONTABIL_FICHA_RECEITA and, per result row, walks twelve consecutive months starting
 * at the reference month, calling a monthly sum query for each month and storing the results under
 * keys mostly made of a letter, the month index and a revenue code. When Global.lancto_reo is set,
 * each helper also reads the monthly columns of CONTABIL_EVOLUCAO_RECEITA for an earlier exercise
 * and rewrites or adds to those keys. Finally selected budget keys are totalled, signatures are
 * added, and the report is shown or printed.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Window;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Each instance serves one report run. The constructor already shows the progress dialog, and
 * exibirRelatorio disposes it after filling the report or on the early return taken when no entity
 * type is selected. The public get* methods write into the map they receive and read the
 * referencia and where_orgao fields. where_orgao is empty until exibirRelatorio fills it, so
 * calling them before that leaves their TIPO_ORGAO IN list empty.
 */
public class RptREO_AnexoIII {

    /**
     * Created and shown by the constructor; exibirRelatorio hides it before printing and disposes
     * it at the end.
     */
    private DlgProgresso progress;
    /**
     * Runs every query. getQuery returns a JDBC ResultSet, used for the organ header and for the
     * report's data source, while newQuery returns the EddyDataSource.Query used by the helper
     * methods.
     */
    private Acesso acesso;
    /**
     * The reference month as text. It is parsed with Integer.parseInt in exibirRelatorio and at
     * the start of every helper, so text that is not a plain integer makes those calls throw
     * NumberFormatException. The parsed value is the first month of every twelve-month window and,
     * minus one, picks the bimester title.
     */
    private String referencia;
    /**
     * Chooses the output: true opens a viewer, false prints. It is unboxed inside the try of
     * exibirRelatorio, so a null value ends in the catch and the error dialog rather than in a
     * report.
     */
    private Boolean ver_tela = true;
    /**
     * pre, cam, aut and fun hold each entity type's selection as a quoted SQL literal, with the
     * text "'X'" marking an entity as not selected. pre and aut are also pasted unchanged into the
     * IN lists of getContribuicao, getCompensacao, getSomaContribuicao and getSomaCompensacao, so
     * they must stay valid SQL literals even when they are "'X'".
     */
    private String pre = "";
    private String cam = "";
    private String aut = "";
    private String fun = "";
    /**
     * Comma-separated list of SQL literals for organ types. exibirRelatorio fills it from the
     * fixed codes 'P', 'A' and 'F', and most queries paste it into their TIPO_ORGAO IN (...)
     * clause. It starts empty from its initializer, and exibirRelatorio only appends to it.
     */
    private String where_orgao = "";

    /**
     * When set to true through setPublica before exibirRelatorio runs, a publication line built
     * from vlPublicacao, the organ name and getDescricaoCusto is put under the vlPublicacao key.
     * When false, that key is never put.
     */
    private boolean publica;
    /**
     * Cost text pasted unchanged after "R$ ". A null value prints as the word null, as Java string
     * concatenation does.
     */
    private String vlPublicacao;

    /**
     * Only stores the arguments and opens the progress dialog; no query runs until
     * exibirRelatorio. mes becomes referencia. The entity arguments are expected as quoted SQL
     * literals, with "'X'" for an entity that is not selected, and camara comes before prefeitura
     * in the parameter list.
     */
    public RptREO_AnexoIII(Window parent, Acesso acesso, Boolean visualizar, String mes, String camara, String prefeitura, String autarquia, String fundacao) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.referencia = mes;
        pre = prefeitura;
        aut = autarquia;
        cam = camara;
        fun = fundacao;

        // The dialog is shown and painted at once through update with its own Graphics, so its
        // label is visible before the calling thread starts running the queries.
        progress = new DlgProgresso(parent);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Runs the whole report on the calling thread. Because the method is synchronized, two calls
     * on the same instance run one after the other. Only the fill-and-output step sits inside the
     * try, so exceptions from the helper methods, such as a non-numeric referencia, propagate to
     * the caller.
     */
    public synchronized void exibirRelatorio() {
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;        
        String nome_bim = "";

        // Reads the header data of the logged-in organ, identified by Global.Orgao.id quoted with
        // Util.quotarStr. Columns are read by position, so the SELECT order NOME, BRASAO, CIDADE,
        // ESTADO must stay in step with the getString and getBytes indexes below.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO "
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next() is not checked. When no row matches, the getters throw, the
            // catch prints the message, and orgao, cidade, estado and the logo bytes stay null, so
            // the report still runs with empty header fields.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // With no BRASAO bytes the icon is left without an image, and that empty value is what
        // goes under the logo key.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(java.awt.Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        // Footer text in the form "<user name> - <date>", with the date coming from
        // Util.parseSqlToBrDate applied to the current moment.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        // secretaria and setor are never assigned in this method, so these two keys always carry
        // null.
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        // These five keys are preset to 0.0 because the summing loop after the helpers reads p7,
        // p15, x9, y9 and z9 as Doubles. x9 and y9 are replaced by getContribuicao and
        // getCompensacao when their queries return rows, and p15 can be replaced by
        // getSubCategoria when it returns code 15.
        parametros.put("p7", new Double(0));
        parametros.put("p15", new Double(0));
        parametros.put("x9", new Double(0));
        parametros.put("y9", new Double(0));
        parametros.put("z9", new Double(0));

        // The reference month minus one picks the bimester title: 2 or 3 gives JANEIRO A
        // FEVEREIRO, 4 or 5 gives JANEIRO A ABRIL, and so on up to 12 or 13 for the last bimester.
        // With referencia 1, ref is 0, no branch matches and the title stays empty.
        int ref = Integer.parseInt(referencia) - 1;
        if (ref == 1 || ref == 2) {
            nome_bim = "PERÍODO: JANEIRO A FEVEREIRO " + Global.exercicio + "/BIMESTRE JANEIRO-FEVEREIRO";
        } else if (ref == 3 || ref == 4) {
            nome_bim = "PERÍODO: JANEIRO A ABRIL " + Global.exercicio + "/BIMESTRE MARÇO-ABRIL" ;
        } else if (ref == 5 || ref == 6) {
            nome_bim = "PERÍODO: JANEIRO A JUNHO " + Global.exercicio + "/BIMESTRE MAIO-JUNHO" ;
        } else if (ref == 7 || ref == 8) {
            nome_bim = "PERÍODO: JANEIRO A AGOSTO " + Global.exercicio + "/BIMESTRE JULHO-AGOSTO" ;
        } else if (ref == 9 || ref == 10) {
            nome_bim = "PERÍODO: JANEIRO A OUTUBRO " + Global.exercicio + "/BIMESTRE SETEMBRO-OUTUBRO" ;
        } else if (ref == 11 || ref == 12) {
            nome_bim = "PERÍODO: JANEIRO A DEZEMBRO " + Global.exercicio + "/BIMESTRE NOVEMBRO-DEZEMBRO" ;
        }
        parametros.put("titulo", nome_bim );

        // 'X' indica entidade não selecionada
        if (!pre.equals("'X'")) {
            // The codes appended are fixed literals, not the argument values. For example, pre
            // "'P'", aut "'X'" and fun "'F'" give where_orgao "'P', 'F'". The separator is added
            // only when something is already in the list.
            where_orgao = "'P'";
        } 
        if (!aut.equals("'X'")) {
            where_orgao += (where_orgao.length() > 0 ? ", 'A'" : "'A'");
        } 
        if (!fun.equals("'X'")) {
            where_orgao += (where_orgao.length() > 0 ? ", 'F'" : "'F'");
        } 

        // When prefeitura, autarquia and fundação are all "'X'", no organ type is left. The dialog
        // is then disposed and the method returns before any helper can run with an empty IN ()
        // list. The câmara selection never adds a type here.
        if (where_orgao.trim().isEmpty()) {
            progress.dispose();
            Util.mensagemAlerta("Relatório não disponível para câmara!");
            return;
        }

        // The helpers must run after where_orgao is built and in this order, because they all
        // write into the same map with keys joined without separators, and a later write replaces
        // an earlier one. For example, getCategoria's evolution branch can write "d" + 1 + "1" =
        // "d11", and getOutrosTributarios, which runs later, writes "d" + 11 = "d11", so its value
        // is the one the report sees.
        getCategoria(parametros);
        getSubCategoria(parametros);
        getAlinea(parametros);
        getAlinea1(parametros);
        getOutrosTributarios(parametros);
        getDeducao(parametros);
        getContribuicao(parametros);
        getCompensacao(parametros);

        // This result set becomes the report's data source. The report gets one detail row per
        // EXERCICIO row of Global.exercicio, and those rows carry only ID_EXERCICIO, so every
        // figure on the page comes from the parameter map.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO "
                + "WHERE ID_EXERCICIO = " + Global.exercicio;
                        qry = acesso.getQuery(sql);


        String sql_as = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3,"
                + " CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE  FROM EXERCICIO "
                + "WHERE ID_EXERCICIO = " + Global.exercicio;

        EddyDataSource.Query qry_as = acesso.newQuery(sql_as);
        // next() is not checked before the getters below read the current row of the signature
        // query.
        qry_as.next();

        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");

        // ASSINATURA3 goes to the prefeito keys and ASSINATURA2 to the finance secretary keys; the
        // accountant and internal control pairs follow.
        parametros.put("nomePrefeito", assina3);
        parametros.put("cargoPrefeito", cargo_assina3);
        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);

        parametros.put("nomeContador", qry_as.getString("CONTADOR"));
        parametros.put("cargoContador", qry_as.getString("CARGO_CONTADOR"));
        parametros.put("nomeControleInterno", qry_as.getString("CONTROLE"));
        parametros.put("cargoControleInterno", qry_as.getString("CARGO_CONTROLE"));                                                           
        
        // Runs only when setPublica(true) was called before this method. getDescricaoCusto adds
        // one more query to fetch the PUBLICA_REO text that ends the line.
        if (this.publica) {
            parametros.put("vlPublicacao", "Publicação " + Global.Orgao.nome + ". Custo: R$ " + vlPublicacao + " " + this.getDescricaoCusto());
        }

        net.sf.jasperreports.engine.JasperPrint impressao = null;
        try {
            // JRResultSetDataSource reads the ResultSet left in qry by the EXERCICIO query, and
            // JasperReports advances it while filling.
            net.sf.jasperreports.engine.JRResultSetDataSource jrRS = new net.sf.jasperreports.engine.JRResultSetDataSource(qry);

            // Keys whose Double values are added into total_prev_atualizada. The six-digit 'p'
            // keys come from getAlinea, d13 from getOutrosTributarios and p9 from getDeducao.
            // Two-digit 'p' keys such as p12 can come from getSubCategoria, and x9 and y9 come
            // from getContribuicao and getCompensacao. A key that no helper wrote and that has no
            // preset is null and is only logged.
            java.lang.String parms[] = {
                "p111202", 
                "p111305", 
                "p111208", 
                "d13", 
                "p9", 
                "p12", 
                "p13", 
                "p14", 
                "p15", 
                "p16", 
                "p17", 
                "p7", 
                "p8", 
                "p19", 
                "x9", 
                "y9", 
                "z9",
            };
            // Example: if the lookup finds p111202 = 100.0, d13 = 50.0 and 0.0 or null for every
            // other key, total_prev_atualizada is 150.0, and each null key adds one INFO log line.
            // A value of any other type fails the Double cast and sends control to the catch
            // below.
            Double total_prev_atualizada = 0.0;
            
            for (String p : parms) {
                Double d = (Double) parametros.get(p);
                if (d != null) {
                    total_prev_atualizada += d;
                } else {
                    java.util.logging.Logger.getLogger(RptREO_AnexoIII.class.getName()).log(java.util.logging.Level.INFO,  "Parâmetro {0} nulo.", p);
                }
            }
            parametros.put("total_prev_atualizada", total_prev_atualizada);
            
            // The compiled layout is loaded from the classpath. If the resource is missing or the
            // fill fails, the exception is caught below and shown through Util.erro.
            impressao = net.sf.jasperreports.engine.JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/anexoIII_publica_2010.jasper"), parametros, jrRS);
            if (ver_tela) {
                // The false argument keeps the application running when the viewer window is
                // closed. The viewer stays open after the progress dialog is disposed below.
                net.sf.jasperreports.view.JasperViewer viewer = new net.sf.jasperreports.view.JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden first so it does not stay on screen during
                // printing. printReport with false sends the pages to the default printer without
                // showing a print dialog.
                progress.setVisible(false);
                net.sf.jasperreports.engine.JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            Util.erro("Falha ao gerar relatório.", e);
        }
        progress.dispose();
    }

    /**
     * Reads the PUBLICA_REO text of the current exercise, which ends the publication line. next()
     * is not checked before getString reads the row.
     */
    public String getDescricaoCusto() {
        String sql = (
                "SELECT E.PUBLICA_REO AS DESCRICAO\n" +
                "FROM EXERCICIO E \n" +
                "WHERE E.ID_EXERCICIO = " + Global.exercicio
            );
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        
        qry.next();
        
        return qry.getString("DESCRICAO");
    }
    
    /**
     * Budgeted amount (sum of VL_ORCADA) of the revenue sheets of Global.exercicio whose own code
     * (alias D) starts with id over quant characters and whose ancestor five levels up (alias U)
     * starts with '92'. The inner-join chain D, S, A, R, F, U, C walks up the ID_PARENTE links, so
     * only sheets whose code has six ancestors are counted, and the helper queries below reuse the
     * same chain.
     */
    public double getOrcadaRestitucao(String id, boolean bim, int quant) {
        String condicao = "";

        // Example: getCategoria passes id "1" with quant 1, giving a test on
        // SUBSTRING(D.ID_RECEITA FROM 1 FOR 1), with the id quoted by Util.quotarStr.
        condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_RECEITA FH \n"
                + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA\n"
                + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'"
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return 0;
        }
    }

    /**
     * Category line: budget, twelve monthly collections and running totals for revenue whose top
     * ancestor code (alias C) starts with '1', excluding branches whose U code starts with 95 or
     * 97. It also writes the month labels a0 to a11 and the column totals t0 to t13, which no
     * other helper touches.
     */
    public void getCategoria(Map param) {
        // Grouping by the first character while filtering that character to '1' yields at most one
        // row, so the row loops below run at most once.
        String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)\n"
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
                + "\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = '1'"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                + "\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0.0, vl_restituicao = 0;
        // Per-month column totals across every row of both the collection loop and the evolution
        // loop. Index i follows the position in the window, not the calendar month.
        double[] soma = new double[12];
        int mes = Integer.parseInt(referencia);
        int ano_corrente;

        // os 12 meses terminam no mês de referência do exercício atual
        if (mes > 1) {
            ano_corrente = Global.exercicio - 1;
        } else {
            ano_corrente = Global.exercicio;
        }
        
        // Worked example with referencia 3 and Global.exercicio 2020: ano_corrente starts at 2019,
        // a0 is month 3 of 2019 and a9 is month 12 of 2019. mes then wraps to 1 and the year to
        // 2020, so a10 is month 1 and a11 is month 2 of 2020. With referencia 1, the labels run
        // from month 1 to month 12 of 2020.
        for (int i = 0; i <= 11; i++) {
            param.put("a" + i, Util.formatar("00", mes) + "/" + ano_corrente);
            // The wrap test comes after the put and before the increment, so month 12 is still
            // used with the old year, and the next pass starts at month 1 of the following year.
            // Every twelve-month loop in this class follows the same pattern.
            if (mes > 11) {
                ano_corrente++;
                mes = 0;
            }
            mes++;
        }

        double total = 0, total_previsto = 0, total_arrecada = 0;
        while (qry.next()) {
            // mes and ano_corrente are reset for each result row, so every row walks the same
            // twelve-month window.
            mes = Integer.parseInt(referencia);

            if (mes > 1) {
                ano_corrente = Global.exercicio - 1;
            } else {
                ano_corrente = Global.exercicio;
            }
            total = 0.0;
            for (int i = 0; i <= 11; i++) {
                // Each month costs two queries: the collections under the category code through
                // getArrecadada, and the U '92' entries for the same code through
                // getReceitaRestituicao. Their sum is stored under both b{i}{code} and e{i}{code},
                // for example b01 and e01 for month index 0 and code 1.
                valor = getArrecadada(qry.getString(1), mes, ano_corrente, "C", 1);
                vl_restituicao = getReceitaRestituicao(qry.getString(1), mes, 1, ano_corrente);
                param.put("b" + i + qry.getString(1), valor + vl_restituicao);
                param.put("e" + i + qry.getString(1), valor + vl_restituicao);
                total = total + (valor + vl_restituicao);                
                if (mes > 11) {
                    ano_corrente++;
                    mes = 0;
                }
                mes++;
                // soma gets the collected value plus the restitution added to the b and e keys,
                // so t0..t11 match b{i}1.
                soma[i] += valor + vl_restituicao;
            }
            // total_previsto and total_arrecada accumulate over rows. s{code} receives the running
            // collected total, and p{code} the running budget plus the '92' budgeted amount for
            // this code. With the single row possible here, both equal that row's own figures.
            total_previsto += qry.getDouble(2);
            total_arrecada += total;
            vl_restituicao = getOrcadaRestitucao(qry.getString(1), true, 1);
            param.put("s" + qry.getString(1), total_arrecada);
            param.put("p" + qry.getString(1), total_previsto + vl_restituicao);
        }

        // When Global.lancto_reo is set, monthly figures also come from the
        // CONTABIL_EVOLUCAO_RECEITA rows of an earlier exercise, read column by column.
        if (Global.lancto_reo) {
            // ano_corrente holds what the last row's loop left. With referencia 3 and exercicio
            // 2020 the loop ends in 2020, giving ano_anterior 2019. With referencia 1 the wrap
            // after December leaves 2021, giving 2020. With no budget row, ano_corrente keeps its
            // starting value and ano_anterior is one year below it.
            int ano_anterior = ano_corrente - 1;
            // Column 1 is the category code, columns 2 to 13 hold VL_JAN to VL_DEZ, and column 14
            // holds VL_PREVISAO. The getDouble indexes below depend on this order.
            sql = "SELECT SUBSTRING(u.ID_RECEITA FROM 1 FOR 1), "
                    + "sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), "
                    + "sum(E.VL_JUL), sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), "
                    + "sum(E.VL_PREVISAO)\n"
                    + "FROM CONTABIL_EVOLUCAO_RECEITA E\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                    + "\ngroup by 1";

            qry = acesso.newQuery(sql);
            while (qry.next()) {
                total = 0;
                mes = Integer.parseInt(referencia);
                // getDouble(mes + 1) maps a calendar month to its column; for example, month 3
                // reads column 4, VL_MAR. The loop starts at the reference month and breaks right
                // after December. With referencia 3, indexes 0 to 9 take March to December, and
                // indexes 10 and 11 keep the values from the collection loop.
                for (int i = 0; i <= 11; i++) {
                    param.put("b" + i + qry.getString(1), qry.getDouble(mes + 1));
                    param.put("e" + i + qry.getString(1), qry.getDouble(mes + 1));
                    param.put("c" + i + qry.getString(1), qry.getDouble(mes + 1));
                    param.put("d" + i + qry.getString(1), qry.getDouble(mes + 1));
                    total += qry.getDouble(mes + 1);
                    // soma is added to, not replaced, so a month index filled by both loops counts
                    // the collection value and the evolution value together in t{i}.
                    soma[i] += qry.getDouble(mes + 1);
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
                // total_previsto and total_arrecada keep growing from their collection-loop
                // values. Only t12 and t13 see these additions, since s{code} and p{code} are not
                // rewritten here.
                total_previsto += qry.getDouble(14);
                total_arrecada = total_arrecada + total;
            }
        }

        param.put("t0", soma[0]);
        param.put("t1", soma[1]);
        param.put("t2", soma[2]);
        param.put("t3", soma[3]);
        param.put("t4", soma[4]);
        param.put("t5", soma[5]);
        param.put("t6", soma[6]);
        param.put("t7", soma[7]);
        param.put("t8", soma[8]);
        param.put("t9", soma[9]);
        param.put("t10", soma[10]);
        param.put("t11", soma[11]);

        // t13 is the budget sum without the '92' budgeted amount that p{code} includes above.
        param.put("t12", total_arrecada);
        param.put("t13", total_previsto);
    }

    /**
     * Subcategory lines: the same twelve-month walk for each two-character U code under category
     * '1' and outside 95 and 97, storing c{i}{code}, s{code} and p{code}.
     */
    public void getSubCategoria(Map param) {
        String sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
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
                + "\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = '1'"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                + "\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0.0, vl_restituicao = 0;
        int mes = Integer.parseInt(referencia);
        int ano_corrente;
        
        if (mes > 1) {
            ano_corrente = Global.exercicio - 1;
        } else {
            ano_corrente = Global.exercicio;
        }

        while (qry.next()) {
            mes = Integer.parseInt(referencia);

            if (mes > 1) {
                ano_corrente = Global.exercicio - 1;
            } else {
                ano_corrente = Global.exercicio;
            }
            double total = 0;
            for (int i = 0; i <= 11; i++) {
                // Monthly value = collections matched on the two-character U code + the U '92'
                // entries whose own code starts with those two characters. For example, code 11 at
                // index 0 goes to c011.
                valor = getArrecadada(qry.getString(1), mes, ano_corrente, "U", 2);
                vl_restituicao = getReceitaRestituicao(qry.getString(1), mes, 2, ano_corrente);
                param.put("c" + i + qry.getString(1), valor + vl_restituicao);
                total = total + (valor + vl_restituicao);
                if (mes > 11) {
                    ano_corrente++;
                    mes = 0;
                }
                mes++;
            }
            vl_restituicao = getOrcadaRestitucao(qry.getString(1), true, 2);
            // Unlike getCategoria, s{code} is this row's own twelve-month total, and p{code} is
            // the budget alone with nothing added.
            param.put("s" + qry.getString(1), total);
            param.put("p" + qry.getString(1), qry.getDouble(2));
        }

        // Evolution branch grouped on the first two characters of the S code, one level above the
        // sheet's own code. For each row it replaces the c, e and d keys from the reference month
        // through December and replaces p{code} with VL_PREVISAO, leaving s{code} as computed
        // above.
        if (Global.lancto_reo) {
            int ano_anterior = ano_corrente - 1;
            sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 2), "
                    + "sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), "
                    + "sum(E.VL_JUL), sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), "
                    + "sum(E.VL_PREVISAO)\n"
                    + "FROM CONTABIL_EVOLUCAO_RECEITA E\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                    + "\ngroup by 1";

            qry = acesso.newQuery(sql);
            while (qry.next()) {
                double total = 0;
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    param.put("c" + i + qry.getString(1), qry.getDouble(mes + 1));
                    param.put("e" + i + qry.getString(1), qry.getDouble(mes + 1));
                    param.put("d" + i + qry.getString(1), qry.getDouble(mes + 1));
                    total += qry.getDouble(mes + 1);
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
                param.put("p" + qry.getString(1), qry.getDouble(14));
            }
        }

    }

    /**
     * Detail lines for four fixed six-character A codes, stored as c{i}{code}, s{code} and
     * p{code}. p{code} includes the budgeted '92' amount for the code.
     */
    public void getAlinea(Map param) {
        String sql = "SELECT SUBSTRING(A.ID_RECEITA FROM 1 FOR 6), SUM(FH.VL_ORCADA)\n"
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
                + "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 6) IN ('111202', '111305', '111208', '111204')"
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0.0, vl_restituicao = 0;

        int mes = Integer.parseInt(referencia);
        int ano_corrente;
        
         if (mes > 1) {
            ano_corrente = Global.exercicio - 1;
        } else {
            ano_corrente = Global.exercicio;
        }

        while (qry.next()) {
            mes = Integer.parseInt(referencia);

             if (mes > 1) {
                ano_corrente = Global.exercicio - 1;
            } else {
                ano_corrente = Global.exercicio;
            }
            double total = 0;
            // Rows whose code starts with '9' skip the monthly walk: they get no c keys and
            // s{code} = 0, but still get p{code}.
            if (!qry.getString(1).substring(0, 1).equals("9")) {
                for (int i = 0; i <= 11; i++) {
                    valor = getArrecadada(qry.getString(1), mes, ano_corrente, "A", 6);
                    vl_restituicao = getReceitaRestituicao(qry.getString(1), mes, 6, ano_corrente);
                    param.put("c" + i + qry.getString(1), valor + vl_restituicao);
                    total += valor + vl_restituicao;
                    if (mes > 11) {
                        ano_corrente++;
                        mes = 0;
                    }
                    mes++;
                }
            }
            vl_restituicao = getOrcadaRestitucao(qry.getString(1), true, 6);
            param.put("s" + qry.getString(1), total);
            param.put("p" + qry.getString(1), qry.getDouble(2) + vl_restituicao);
        }
        // Evolution branch without GROUP BY and without a code filter. Each evolution row writes
        // e, c and d keys under the first six characters of its own S code, and when several rows
        // share a code, the one read last decides the values.
        if (Global.lancto_reo) {
            int ano_anterior = ano_corrente - 1;
            sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 6), "
                    + "E.VL_JAN, E.VL_FEV, E.VL_MAR, E.VL_ABR, E.VL_MAI, E.VL_JUN, "
                    + "E.VL_JUL, E.VL_AGO, E.VL_SET, E.VL_OUT, E.VL_NOV, E.VL_DEZ, "
                    + "E.VL_PREVISAO\n"
                    + "FROM CONTABIL_EVOLUCAO_RECEITA E\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")";

            qry = acesso.newQuery(sql);
            while (qry.next()) {
                double total = 0;
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    param.put("e" + i + qry.getString(1), qry.getDouble(mes + 1));
                    param.put("c" + i + qry.getString(1), qry.getDouble(mes + 1));
                    param.put("d" + i + qry.getString(1), qry.getDouble(mes + 1));
                    total += qry.getDouble(mes);
                    System.out.print("e" + i + qry.getString(1) + " ");
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
            }
        }
    }

    /**
     * One eight-character S code, 17240100, stored as c{i}{code} and p{code}. Here the monthly
     * value is the collection alone with no '92' amount, and no s key is written.
     */
    public void getAlinea1(Map param) {
        String sql = "SELECT SUBSTRING(S.ID_RECEITA FROM 1 FOR 8), SUM(FH.VL_ORCADA)\n"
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
                + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN ('17240100')"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                + "\nGROUP BY SUBSTRING(S.ID_RECEITA FROM 1 FOR 8)";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0;
        int mes = Integer.parseInt(referencia);
        int ano_corrente;

         if (mes > 1) {
            ano_corrente = Global.exercicio - 1;
        } else {
            ano_corrente = Global.exercicio;
        }

        while (qry.next()) {
            mes = Integer.parseInt(referencia);

            if (mes > 1) {
                ano_corrente = Global.exercicio - 1;
            } else {
                ano_corrente = Global.exercicio;
            }

            double total = 0;
            if (!qry.getString(1).substring(0, 1).equals("9")) {
                for (int i = 0; i <= 11; i++) {
                    valor = getArrecadada(qry.getString(1), mes, ano_corrente, "S", 8);
                    param.put("c" + i + qry.getString(1), valor);
                    total = total + valor;
                    if (mes > 11) {
                        ano_corrente++;
                        mes = 0;
                    }
                    mes++;
                }
            }
            param.put("p" + qry.getString(1), qry.getDouble(2));
        }

        // Evolution branch for the same code, filtered here on the D alias (the sheet's own code),
        // with the 95/97 exclusion applied to F instead of U. Only the c keys are replaced.
        if (Global.lancto_reo) {
            int ano_anterior = ano_corrente - 1;
            sql = "SELECT SUBSTRING(d.ID_RECEITA FROM 1 FOR 8), "
                    + "sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), "
                    + "sum(E.VL_JUL), sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), "
                    + "sum(E.VL_PREVISAO)\n"
                    + "FROM CONTABIL_EVOLUCAO_RECEITA E\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND SUBSTRING(d.ID_RECEITA FROM 1 FOR 8) IN ('17240100')"
                    + "\nAND SUBSTRING(f.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                    + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                    + "\nGROUP BY SUBSTRING(d.ID_RECEITA FROM 1 FOR 8)";
            qry = acesso.newQuery(sql);
            while (qry.next()) {
                double total = 0;
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    param.put("c" + i + qry.getString(1), qry.getDouble(mes + 1));
                    total += qry.getDouble(mes + 1);
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
            }
        }
    }

    /**
     * Other tax revenue: the budget of codes starting with 11 outside the four fixed six-character
     * codes, with monthly collections from the 112 and 113 groups, stored as d0 to d11 plus the
     * totals d12 and d13.
     */
    public void getOutrosTributarios(Map param) {
        // A SUM without GROUP BY returns exactly one row even when nothing matches, so the monthly
        // loop below runs once.
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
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
                + "\nAND SUBSTRING(d.ID_RECEITA FROM 1 FOR 6) NOT IN ('111202', '111305', '111208', '111204')"
                + "\nAND SUBSTRING(d.ID_RECEITA FROM 1 FOR 2) IN ('11')"
                + "\nAND SUBSTRING(F.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0.0, vl_restituicao = 0;
        int mes = Integer.parseInt(referencia);
        int ano_corrente;

         if (mes > 1) {
            ano_corrente = Global.exercicio - 1;
        } else {
            ano_corrente = Global.exercicio;
        }
        
        while (qry.next()) {
            mes = Integer.parseInt(referencia);

             if (mes > 1) {
                ano_corrente = Global.exercicio - 1;
            } else {
                ano_corrente = Global.exercicio;
            }

            double total = 0;            
            for (int i = 0; i <= 11; i++) {
                // Each month adds three queries: getArrecadadaOutros for the 112 and 113
                // collections, and the '92' entries whose own code starts with 112 or with 113.
                valor = getArrecadadaOutros(mes, ano_corrente);
                vl_restituicao = getReceitaRestituicao("112", mes, 3, ano_corrente);
                vl_restituicao += getReceitaRestituicao("113", mes, 3, ano_corrente);

                param.put("d" + i, valor + vl_restituicao);
                total = total + (valor + vl_restituicao);
                if (mes > 11) {
                    ano_corrente++;
                    mes = 0;
                }
                mes++;
            }
            vl_restituicao = getOrcadaRestitucao("112", true, 3);
            vl_restituicao += getOrcadaRestitucao("113", true, 3);
            param.put("d12", total);
            // d12 is the collected total for the window. d13 adds the budgeted '92' amounts for
            // 112 and 113 to the budget, and it is one of the keys summed into
            // total_prev_atualizada.
            param.put("d13", qry.getDouble(1) + vl_restituicao);
        }

        // Evolution rows are not summed in SQL, so each row replaces the d keys, d12 and d13 in
        // turn, and the last row read decides them. d12 then covers only the months from the
        // reference month to December.
        if (Global.lancto_reo) {
            int ano_anterior = ano_corrente - 1;
            sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 8), "
                    + "E.VL_JAN, E.VL_FEV, E.VL_MAR, E.VL_ABR, E.VL_MAI, E.VL_JUN, "
                    + "E.VL_JUL, E.VL_AGO, E.VL_SET, E.VL_OUT, E.VL_NOV, E.VL_DEZ, "
                    + "E.VL_PREVISAO\n"
                    + "FROM CONTABIL_EVOLUCAO_RECEITA E\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) NOT IN ('111202', '111305', '111208', '111204')"
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 2) IN ('11')"
                    + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                    + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")";

            qry = acesso.newQuery(sql);
            while (qry.next()) {
                double total = 0;
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    param.put("d" + i, qry.getDouble(mes + 1));
                    total += qry.getDouble(mes + 1);
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
                param.put("d12", total);
                param.put("d13", qry.getDouble(14));
            }
        }
    }

    // mês, ano
    public double getArrecadadaOutros(int mes, int ano) {
        // Collections of fiscal year ano whose A code starts with 112 or 113 and whose entry date
        // falls in calendar month mes. Only entries of type REO or ROA count, and unlike
        // getArrecadada, no U prefix is excluded.
        String condicao = "";
       
            condicao = "\nAND SUBSTRING(A.ID_RECEITA FROM 1 FOR 3) IN ('112', '113')";
             
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        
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
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return 0;
        }
    }

    /**
     * Deductions: budget grouped by the U codes 92, 95 and 97, with the monthly deduction
     * collections stored as e{i}9, s9 and p9.
     */
    public void getDeducao(Map param) {
        String sql = "SELECT SUBSTRING(U.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)\n"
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
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('92', '95', 97) "
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                + "\nGROUP BY SUBSTRING(U.ID_RECEITA FROM 1 FOR 2)";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0;
        int mes = Integer.parseInt(referencia);
        int ano_corrente;

         if (mes > 1) {
            ano_corrente = Global.exercicio - 1;
        } else {
            ano_corrente = Global.exercicio;
        }

        while (qry.next()) {
            mes = Integer.parseInt(referencia);

             if (mes > 1) {
                ano_corrente = Global.exercicio - 1;
            } else {
                ano_corrente = Global.exercicio;
            }

            double total = 0;
            for (int i = 0; i <= 11; i++) {
                // getArrecadadaDeducao chooses the code prefix from the year alone, so every row
                // gets the same monthly values whatever its own code.
                valor = getArrecadadaDeducao(qry.getString(1), mes, ano_corrente, "U", 2);
                double vl_trans = getArrecadada("172401", mes, ano_corrente, "A", 6) * -1;                
                if (valor > vl_trans) {
                    System.out.println("Dedução 1: = e" + i + qry.getString(1).substring(0, 1) + "Valor: " + valor);
                    // The key uses only the first character of the code, so rows 92, 95 and 97 all
                    // write e{i}9, and each row likewise replaces s9 and p9 below. The query has
                    // no ORDER BY, so the row that wins depends on the order in which the database
                    // returns them.
                    param.put("e" + i + qry.getString(1).substring(0, 1), valor);
                    total = total + valor;
                } else {
                    param.put("e" + i + qry.getString(1).substring(0, 1), valor);
                    total = total + valor;
                }
                if (mes > 11) {
                    ano_corrente++;
                    mes = 0;
                }
                mes++;
            }
            param.put("s9", total);
            param.put("p9", qry.getDouble(2));
        }

        // Evolution branch for the F codes 95 and 97 of the earlier year, again writing e{i}9, s9
        // and p9, with the last row read deciding the values.
        if (Global.lancto_reo) {
            int ano_anterior = ano_corrente - 1;
            sql = "SELECT SUBSTRING(F.ID_RECEITA FROM 1 FOR 2), "
                    + "sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), "
                    + "sum(E.VL_JUL), sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), "
                    + "sum(E.VL_PREVISAO)\n"
                    + "FROM CONTABIL_EVOLUCAO_RECEITA E\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND SUBSTRING(F.ID_RECEITA FROM 1 FOR 2) IN ('95', 97) "
                    + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                    + "\nGROUP BY SUBSTRING(F.ID_RECEITA FROM 1 FOR 2)";
            qry = acesso.newQuery(sql);
            double total = 0;
            while (qry.next()) {
                total = 0;
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    param.put("e" + i + "9", qry.getDouble(mes + 1));
                    total += qry.getDouble(mes + 1);
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
                param.put("s9", total);
                param.put("p9", qry.getDouble(14));
            }
        }
    }

    /**
     * Contribution line: the budget of three eight-character S codes for organs of type pre or aut
     * with FUNCAO 'F' is stored as x9, and the monthly collections of the same codes as p{i}1210.
     * These queries filter on pre and aut directly rather than on where_orgao, so the fundação
     * selection plays no part here.
     */
    public void getContribuicao(Map param) {
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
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
                + "\nAND O.TIPO_ORGAO IN (" + pre + "," + aut + ") and O.FUNCAO = 'F'"
                + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 4)";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0;

        int mes = Integer.parseInt(referencia);
        int ano_corrente;

         if (mes > 1) {
            ano_corrente = Global.exercicio - 1;
        } else {
            ano_corrente = Global.exercicio;
        }

        while (qry.next()) {
            mes = Integer.parseInt(referencia);

            if (mes > 1) {
                ano_corrente = Global.exercicio - 1;
            } else {
                ano_corrente = Global.exercicio;
            }

            double total = 0;
            for (int i = 0; i <= 11; i++) {
                // getSomaContribuicao runs once per month. The GROUP BY on four A characters can
                // return several rows, and each one rewrites the same p{i}1210 keys and x9.
                valor = getSomaContribuicao(mes, ano_corrente);
                param.put("p" + i + "1210", valor);
                total = total + valor;

                if (mes > 11) {
                    ano_corrente++;
                    mes = 0;
                }
                mes++;
            }
            param.put("x9", qry.getDouble(1));
        }

        // Evolution branch filtered on S codes starting with 1210 and on where_orgao. It rewrites
        // p{i}1210 from the reference month to December, and x9 with VL_PREVISAO.
        if (Global.lancto_reo) {
            int ano_anterior = ano_corrente - 1;
            sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 4), "
                    + "sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), "
                    + "sum(E.VL_JUL), sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), "
                    + "sum(E.VL_PREVISAO)\n"
                    + "FROM CONTABIL_EVOLUCAO_RECEITA E\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 4) = '1210'"
                    + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                    + "\ngroup by 1";

            qry = acesso.newQuery(sql);
            while (qry.next()) {
                double total = 0;
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    param.put("p" + i + "1210", qry.getDouble(mes + 1));
                    total = total + qry.getDouble(mes + 1);
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
                param.put("x9", qry.getDouble(14));
            }
        }
    }

    /**
     * Monthly collections for the three contribution codes in fiscal year ano and calendar month
     * mes, for organs of type pre or aut with FUNCAO 'F', excluding U codes 95 and 97.
     */
    public double getSomaContribuicao(int mes, int ano) {
        String condicao = "";
        condicao = "\nAND SUBSTRING(s.ID_RECEITA FROM 1 FOR 8) in ('12102907', '12102909', '12102911')";
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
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
                + "WHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND O.TIPO_ORGAO IN (" + pre + "," + aut + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return 0;
        }
    }

    /**
     * Compensation line, following the getContribuicao pattern for A code 192210: the budget goes
     * to y9, and the monthly collections from getSomaCompensacao go to p{i}192210.
     */
    public void getCompensacao(Map param) {
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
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
                + "\nAND O.TIPO_ORGAO IN (" + pre + "," + aut + ") and O.FUNCAO = 'F'"
                + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 6)";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0;

        int mes = Integer.parseInt(referencia);
        int ano_;

         if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }

        while (qry.next()) {
            mes = Integer.parseInt(referencia);

             if (mes > 1) {
                ano_ = Global.exercicio - 1;
            } else {
                ano_ = Global.exercicio;
            }

            double total = 0;
            for (int i = 0; i <= 11; i++) {
                valor = getSomaCompensacao(mes, ano_);
                param.put("p" + i + "192210", valor);
                total = total + valor;

                if (mes > 11) {
                    ano_++;
                    mes = 0;
                }
                mes++;
            }
            param.put("y9", qry.getDouble(1));
        }

        if (Global.lancto_reo) {
            // The evolution branch selects by where_orgao, while the budget and monthly queries
            // above select by pre and aut with FUNCAO 'F'.
            int ano_anterior = ano_ - 1;
            sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 6), "
                    + "sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), "
                    + "sum(E.VL_JUL), sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), "
                    + "sum(E.VL_PREVISAO)\n"
                    + "FROM CONTABIL_EVOLUCAO_RECEITA E\n"
                    + "INNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA\n"
                    + "INNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE\n"
                    + "INNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) = '192210'"
                    + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")"
                    + "\ngroup by 1";

            qry = acesso.newQuery(sql);
            while (qry.next()) {
                double total = 0;
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    param.put("p" + i + "192210", qry.getDouble(mes + 1));
                    total = total + qry.getDouble(mes + 1);
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
                param.put("y9", qry.getDouble(14));
            }
        }
    }

    public double getSomaCompensacao(int mes, int ano) {
        String condicao = "";
        // Monthly collections whose S code starts with 192210, in fiscal year ano and calendar
        // month mes, for organs of type pre or aut with FUNCAO 'F', excluding U codes 95 and 97.
        condicao = "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) = '192210' ";
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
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
                + "WHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND O.TIPO_ORGAO IN (" + pre + "," + aut + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return 0;
        }
    }

    // mês, ano
    public double getArrecadadaDeducao(String id, int mes, int ano, String alias, int quant) {
        String condicao = "";

        // The prefix depends on ano. Example with alias U and quant 2: ano 2007 matches 97, 2008
        // to 2014 match 95, and 2015 onwards matches 97 again. The REO and ROA entries of that
        // month and year are then summed.
        if (ano < 2008) {
            condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = '97'";
        } else {
            if (ano < 2015) {
                condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") in ('95')";
            } else {
                condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") in ('97')";
            }
        }
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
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
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return 0;
        }
    }

    // mês, ano
    public double getArrecadadaDeducao_(String id, int mes, int ano, String alias, int quant) {
        String condicao = "";

        // Before 2008 this matches '97'; from 2008 on it matches id itself. In both cases it
        // leaves out entries whose U code starts with 92.
        if (ano < 2008) {
            condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = '97'";
        } else {
            condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        }
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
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
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) <> '92'"
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return 0;
        }
    }

    // mês, ano
    public double getArrecadada(String id, int mes, int ano, String alias, int quant) {
        String condicao = "";

        // Generic monthly collection: REO or ROA entries of fiscal year ano and month mes whose
        // code at alias starts with id over quant characters, for example alias A, quant 6, id
        // 111202. Only U codes 95 and 97 are excluded, so U '92' entries are included.
        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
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
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")";
        // Prints each generated statement to standard output, once per month and row, before
        // running it.
        System.out.println(sql);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return 0;
        }
    }

    // (id receita, mês, quant, ano)
    public double getReceitaRestituicao(String id, int mes, int quant, int ano) {
        String condicao = "";
        // Matches on the sheet's own code (alias D) whatever alias the caller uses for the
        // collection, and keeps only U '92' entries. The argument order is (id, mes, quant, ano),
        // unlike getArrecadada, and both trailing arguments are ints, so swapping them still
        // compiles but queries a different code length and year.
        condicao = "\nAND SUBSTRING(D.ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;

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
                + "WHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) = '92'"
                + "\nAND O.TIPO_ORGAO IN (" + where_orgao + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (qry.next()) {
            return qry.getDouble(1);
        } else {
            return 0;
        }
    }

    /**
     * Must be called before exibirRelatorio to affect the report.
     */
    public void setPublica(boolean publica) {
        this.publica = publica;
    }

    /**
     * Read only while exibirRelatorio builds the publication line, and only when publica is true.
     */
    public void setVlPublicacao(String vlPublicacao) {
        this.vlPublicacao = vlPublicacao;
    }

}
