/*
 * Builds a revenue report covering a twelve-month window that ends at the chosen reference month,
 * for the bodies listed in the where text. The constructor stores the request and opens a progress
 * dialog. exibirRelatorio then reads the body's header data and signatures and calls the get*
 * fillers in a fixed order. Each filler runs a budget query plus one sum query per month and per
 * group, through getArrecadada and its siblings, and writes the results into one shared parameter
 * map under keys built from a letter, a position and a revenue code. When Global.lancto_reo is
 * set, each filler also reads monthly values of an earlier exercise from CONTABIL_EVOLUCAO_RECEITA
 * and writes them over part of those keys. The filled map and a one-row data source go to the
 * compiled Jasper layout, which is shown on screen or printed.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Each instance holds one report request. Every filler reads referencia, where and acesso from the
 * instance, so the fillers can only run after the constructor has set those fields.
 */
public class RptFED_AnexoIII {

    /**
     * Created and shown by the constructor, advanced from 1 to 9 by exibirRelatorio as the fillers
     * finish, hidden before direct printing, and disposed at the end of exibirRelatorio.
     */
    private DlgProgresso progress;
    /**
     * Every query in the class goes through this object: getQuery returns a plain ResultSet for
     * the header and data-source queries, and newQuery returns the EddyDataSource wrapper used by
     * the fillers.
     */
    private Acesso acesso;
    private String titulo = "";
    private String cmd = "";
    /**
     * Placed as is inside IN ( ... ) in every revenue query, so it must already be a
     * comma-separated list of body ids written in SQL form.
     */
    private String where = "";
    private String ano;
    /**
     * Reference month kept as text. Each filler parses it with Integer.parseInt, so a non-numeric
     * value throws NumberFormatException inside the first filler. Values 1 to 12 produce the
     * twelve-month window described in getCategoria.
     */
    private String referencia;
    /**
     * Period code that only selects the heading text in exibirRelatorio. It is compared with
     * equals, so it must not be null, and a value that no branch tests leaves the heading empty.
     */
    private String ref;
    private Boolean ver_tela = true; // True = tela, false=impressao direta
    /**
     * When true, exibirRelatorio loads the alternative layout file instead of the current one.
     * Both layouts receive the same parameter map.
     */
    private boolean antigo;

    /**
     * Stores the request and opens the progress dialog at once, so the dialog is already visible
     * while exibirRelatorio runs its queries. The dialog starts with 0 and 0, and its maximum is
     * only set to 10 when the fillers start.
     */
    public RptFED_AnexoIII(Dialog dlg, Acesso acessoDados, Boolean visualizar, String mes, String condicao, String ref, boolean antigo) {
        acesso = acessoDados;
        ver_tela = visualizar;
        referencia = mes;
        where = condicao;
        this.ref = ref;
        this.antigo = antigo;
        // The dialog is owned by the calling dialog dlg, so it stays tied to that window while the
        // report is prepared.
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relat\u00f3rio...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Repaints the dialog immediately with its own Graphics, so the label is drawn before the
        // long run of queries starts. A plain repaint request would only be queued.
        progress.update(progress.getGraphics());

    }

    /**
     * Runs the whole report in this order: header data, signatures, the fillers, then filling and
     * display. Only the fill and display step sits inside a try. A failure in an earlier query or
     * filler leaves the method by exception before progress.dispose is reached.
     */
    public void exibirRelatorio() {
        // secretaria and setor are never assigned below, so the report receives null for both
        // parameters.
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
        String nome_bim = "";
//Obtem dados do Orgao
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        // Plain ResultSet; the same variable is later reused for the report's data-source query.
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If no row comes back, the first getString throws and the catch only logs it. orgao,
            // cidade, estado and brasao_bytes then keep their null values, and those nulls reach
            // the parameter map.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
//Seta brasao da entidade
        ImageIcon brasao = new ImageIcon();
        // Without crest bytes the icon keeps no image, and the logo parameter gets whatever
        // getImage returns for that empty icon.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
//Seta nome do usuario logado e data do dia
        String usuario_data = Global.Usuario.nome + " - ";
        // The footer line is the user's name, a dash, and today's date as formatted by
        // Util.parseSqlToBrDate.
        usuario_data += Util.parseSqlToBrDate(new Date());

        // Bodies whose UF is RO get a semester heading, chosen by ref 1 or 2. All other bodies get
        // a bimester heading in which ref values are paired. For example, ref 7 falls in the
        // 7-or-8 branch and yields the January-to-August text. Any other ref keeps nome_bim empty.
        if (Global.Orgao.uf.equals("RO")) {

            if (ref.equals("1")) {
                nome_bim = "PER\u00cdODO: JANEIRO A JUNHO " + Global.exercicio + "/1\u00ba SEMESTRE JANEIRO-JUNHO";
            } else if (ref.equals("2")) {
                nome_bim = "PER\u00cdODO: JULHO A DEZEMBRO " + Global.exercicio + "/2\u00ba SEMESTRE JULHO-DEZEMBRO";

            }

        } else {

            // Both months of each pair map to the same heading, so ref 1 and ref 2 give identical
            // titles.
            if (ref.equals("1")
                    || ref.equals("2")) {
                nome_bim = "PER\u00cdODO: JANEIRO A FEVEREIRO " + Global.exercicio + "/BIMESTRE JANEIRO-FEVEREIRO";

            } else if (ref.equals("3")
                    || ref.equals("4")) {
                nome_bim = "PER\u00cdODO: JANEIRO A ABRIL " + Global.exercicio + "/BIMESTRE MAR\u00c7O-ABRIL";

            } else if (ref.equals("5")
                    || ref.equals("6")) {
                nome_bim = "PER\u00cdODO: JANEIRO A JUNHO " + Global.exercicio + "/BIMESTRE MAIO-JUNHO";

            } else if (ref.equals("7")
                    || ref.equals("8")) {
                nome_bim = "PER\u00cdODO: JANEIRO A AGOSTO " + Global.exercicio + "/BIMESTRE JULHO-AGOSTO";

            } else if (ref.equals("9")
                    || ref.equals("10")) {
                nome_bim = "PER\u00cdODO: JANEIRO A OUTUBRO " + Global.exercicio + "/BIMESTRE SETEMBRO-OUTUBRO";

            } else if (ref.equals("11")
                    || ref.equals("12")) {
                nome_bim = "PER\u00cdODO: JANEIRO A DEZEMBRO " + Global.exercicio + "/BIMESTRE NOVEMBRO-DEZEMBRO";

            }
        }

//Seta map de dados para envio como parametro para o objeto de relatorio
        Map parametros = new HashMap();
        // The "orgao" key carries the city column, not the name that was read into the orgao
        // variable.
        parametros.put("orgao", cidade);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        // The period heading built above is sent as the report title.
        parametros.put("titulo", nome_bim);

        // Signature names and roles come from the EXERCICIO row of the current exercise. Only the
        // second and third signature pairs, the accountant pair and the internal control pair are
        // passed on; the first pair is read but not used.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE "
                + " FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;

        // The next() result is not checked, so the getString calls below assume the exercise row
        // exists.
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();

        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");

        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");

        parametros.put("nomePrefeito", assina3);
        parametros.put("cargoPrefeito", cargo_assina3);
        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);
        parametros.put("nomeContador", qry_as.getString("CONTADOR"));
        parametros.put("cargoContador", qry_as.getString("CARGO_CONTADOR"));
        parametros.put("nomeControleInterno", qry_as.getString("CONTROLE"));
        parametros.put("cargoControleInterno", qry_as.getString("CARGO_CONTROLE"));

        // Every filler writes into the same map, and keys are plain concatenations of prefix,
        // position and code with no separator. Different position and code pairs can therefore
        // give the same key: position 1 with code 11 and position 11 with code 1 both give e111.
        // The call order below decides which value stays. The bar reaches 9 before getDeducao and
        // does not move after it.
        progress.setMaxProgress(10);
        getSubCategoria(parametros);
        progress.setProgress(1);
        getAlinea(parametros);
        progress.setProgress(2);
        getAlinea1(parametros);
        progress.setProgress(3);
        getOutrosTributarios(parametros);
        progress.setProgress(4);
        progress.setProgress(5);
        getOutraTransferencia(parametros);
        progress.setProgress(6);
        getCategoria(parametros);
        progress.setProgress(7);
        getContribuicao(parametros);
        progress.setProgress(8);
        getCompensacao(parametros);
        progress.setProgress(9);
        getDeducao(parametros);


        // The report's data source is only the current exercise row of EXERCICIO. Every figure
        // shown comes from parametros; the row gives the report one record to iterate over.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);

        JasperPrint impressao = null;
        try {
            // Layouts are loaded from the classpath through getResourceAsStream. A missing
            // resource yields a null stream, and the resulting failure is handled by the catch
            // below.
            String nome_relatorio = "/rpt/FED_anexoIII.jasper";
            if (antigo) {
                nome_relatorio = "/rpt/FED_anexoIII_2009.jasper";

            }


            // The ResultSet is handed to Jasper as is; fillReport consumes it while filling.
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);

            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream(nome_relatorio), parametros, jrRS);

            // On screen, the viewer is opened with exit-on-close set to false, so closing it does
            // not end the application. For direct printing, the progress dialog is hidden first
            // and printReport is called with its print dialog turned off.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // The user sees only a generic error message; the exception text goes to standard
            // output.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relat\u00f3rio!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        // Reached both after success and after a failure caught above.
        progress.dispose();

    }

    /**
     * Fills the first-level total line. It writes column labels a0..a11, monthly amounts
     * b{i}{code}, the budget p{code}, and the totals t0..t13. The budget query groups on the first
     * character of C and keeps only '1', so at most one group comes back.
     */
    public void getCategoria(Map param) {
        double total_previsto = 0;
        double total_arrecada = 0;
        double[] soma = new double[12];
        double valor = 0;
        // Sets the start of the window. When the reference month is after January, the window
        // begins in the previous exercise. With reference month 6 and exercise E, the window runs
        // over months 6..12 of E-1 and then 1..5 of E. With reference month 1 it covers 1..12 of
        // E.
        int mes = Integer.parseInt(referencia);
        int ano_;
        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }
        double total = 0;
        String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)"
                + "\nFROM CONTABIL_FICHA_RECEITA FH"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) = '1'"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        // Builds the twelve header labels. After month 12 the month wraps to 1 and the year
        // advances. For reference month 6 and exercise E, a0 is month 06 of E-1 through a6 = 12 of
        // E-1, then a7 is 01 of E through a11 = 05 of E. The loop also leaves ano_ advanced, which
        // decides ano_anterior below when no row comes back.
        for (int i = 0; i <= 11; i++) {
            param.put("a" + i, Util.formatar("00", mes) + "/" + ano_);
            if (mes > 11) {
                ano_++;
                mes = 0;
            }
            mes++;
        }
        total = 0;
        while (qry.next()) {
            // Month and year are reset for each row, so every group walks the same window.
            mes = Integer.parseInt(referencia);
            if (mes > 1) {
                ano_ = Global.exercicio - 1;
            } else {
                ano_ = Global.exercicio;
            }
            total = 0;
            for (int i = 0; i <= 11; i++) {
                // Issues one sum query per month and group, giving 12 round trips per row, each
                // filtered on the one-character prefix of C.
                valor = getArrecadada(qry.getString(1), mes, ano_, "S", 1);
                param.put("b" + i + qry.getString(1), valor);
                total += valor;
                if (mes > 11) {
                    ano_++;
                    mes = 0;
                }
                mes++;


                // soma[i] collects each column across groups for the t keys.
                soma[i] += valor;

            }

            // qry.getDouble(2) is the group's SUM of VL_ORCADA from the budget query.
            total_previsto += qry.getDouble(2);
            total_arrecada += total;
            // p{code} receives the budget accumulated so far. With several groups this would be a
            // running total; with the '1' filter above it is the single group's budget.
            param.put("p" + qry.getString(1), total_previsto);

        }

        // Second pass, run only when the global flag is set: monthly values of an earlier exercise
        // come from CONTABIL_EVOLUCAO_RECEITA. ano_anterior is derived from ano_ as the loops
        // above left it. For reference month 6 and exercise E, ano_ ends at E, so E-1 is read. For
        // reference month 1, the wrap after month 12 leaves E+1, so E is read.
        if (Global.lancto_reo) {
            int ano_anterior = ano_ - 1;
            sql = "SELECT SUBSTRING(u.ID_RECEITA FROM 1 FOR 1), sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), sum(E.VL_JUL), "
                    + "sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), sum(E.VL_PREVISAO)"
                    + "\nFROM CONTABIL_EVOLUCAO_RECEITA E"
                    + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA"
                    + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO"
                    + "\nWHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND E.ID_ORGAO IN (" + where + ")"
                    + "\ngroup by 1";
            System.out.println(sql);
            // The select groups on the first character of U rather than C, and it has no code or
            // 95/97 filter beyond the body list.
            qry = acesso.newQuery(sql);
            while (qry.next()) {
                total = 0;
                mes = Integer.parseInt(referencia);
                int z = 0;
                for (int i = 0; i <= 11; i++) {
                    // Column 1 is the code and columns 2 to 13 hold the January to December sums,
                    // so mes + 1 is the column of month mes. Starting at the reference month,
                    // values go to positions 0, 1, ... through December. With reference month 6,
                    // positions 0..6 get June to December and positions 7..11 keep their
                    // first-pass values.
                    param.put("b" + i + qry.getString(1), qry.getDouble(mes + 1));
                    param.put("a" + i + qry.getString(1), qry.getDouble(mes + 1));
                    param.put("p" + i + qry.getString(1), qry.getDouble(mes + 1));
                    z++;
                    total += qry.getDouble(mes + 1);
                    // These values are added to soma and to total_arrecada on top of the
                    // first-pass amounts already counted there, while the b keys are replaced
                    // rather than added to.
                    soma[i] += qry.getDouble(mes + 1);
                    // The loop stops after December has been written, since the evolution row has
                    // only one year of columns.
                    if (mes > 11) {
                        break;
                    }
                    mes++;



                }
                total_arrecada += total;
            }
        }

        // t0..t11 are the per-position column sums, t12 is the sum of all monthly amounts, and t13
        // is the accumulated budget.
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

        param.put("t12", total_arrecada);
        param.put("t13", total_previsto);


    }

    /**
     * Follows the same pattern as getCategoria at the two-character prefix of S, limited to codes
     * starting with 1. Monthly amounts go to c{i}{code} and the budget to p{code}; no totals are
     * written here.
     */
    public void getSubCategoria(Map param) {
        String sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 2), SUM(FH.VL_ORCADA)"
                + "\nFROM CONTABIL_FICHA_RECEITA FH"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(s.ID_RECEITA FROM 1 FOR 1) = '1'"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(s.ID_RECEITA FROM 1 FOR 2)";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0;
        int mes = Integer.parseInt(referencia);
        int ano_;
        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }
        // One iteration per two-character group; each group triggers twelve getArrecadada queries.
        while (qry.next()) {
            mes = Integer.parseInt(referencia);
            if (mes > 1) {
                ano_ = Global.exercicio - 1;
            } else {
                ano_ = Global.exercicio;
            }
            double total = 0;
            for (int i = 0; i <= 11; i++) {
                // Passing quant 2 and alias S makes getArrecadada compare the first two characters
                // of S with the group code.
                valor = getArrecadada(qry.getString(1), mes, ano_, "S", 2);
                param.put("c" + i + qry.getString(1), valor);

                total += valor;
                if (mes > 11) {
                    ano_++;
                    mes = 0;
                }
                mes++;

            }
            // Stores only the group's own budget, with no running total.
            param.put("p" + qry.getString(1), qry.getDouble(2));
        }
        // Second pass over the evolution table. Unlike the first query, it neither restricts the
        // first character to '1' nor excludes the 95 and 97 prefixes of U. For each group,
        // positions from the reference month to December are written under the prefixes e, c and
        // d; the c keys replace first-pass amounts.
        if (Global.lancto_reo) {
            int ano_anterior = ano_ - 1;
            sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 2), sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), sum(E.VL_JUL), "
                    + "sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), sum(E.VL_PREVISAO)"
                    + "\nFROM CONTABIL_EVOLUCAO_RECEITA E"
                    + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA"
                    + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO"
                    + "\nWHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND E.ID_ORGAO IN (" + where + ")"
                    + "\ngroup by 1";
            System.out.println(sql);
            qry = acesso.newQuery(sql);
            while (qry.next()) {
                double total = 0;
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    // mes + 1 skips the code column, so with reference month 6, position 0
                    // receives the June column.
                    param.put("e" + i + qry.getString(1), qry.getDouble(mes + 1));
                    param.put("c" + i + qry.getString(1), qry.getDouble(mes + 1));

                    param.put("d" + i + qry.getString(1), qry.getDouble(mes + 1));
                    String chave = "d" + i + qry.getString(1);
                    if (chave.equals("d11")) {
                        System.out.println("");
                    }

                    total += qry.getDouble(mes + 1);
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
     * Handles four fixed six-character codes of S. It writes monthly amounts to c{i}{code} and the
     * budget to p{code}, using the same window and optional second pass as getSubCategoria. A code
     * with no budget rows forms no group, so its keys are never set here.
     */
    public void getAlinea(Map param) {
        String sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 6), SUM(FH.VL_ORCADA)"
                + "\nFROM CONTABIL_FICHA_RECEITA FH"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(s.ID_RECEITA FROM 1 FOR 6) IN ('111202', '111305', '111208', '111204')"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(s.ID_RECEITA FROM 1 FOR 6)";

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
                // Passing quant 6 with alias S compares the first six characters of S with the
                // listed code of the current group.
                valor = getArrecadada(qry.getString(1), mes, ano_, "S", 6);
                param.put("c" + i + qry.getString(1), valor);

                total += valor;
                if (mes > 11) {
                    ano_++;
                    mes = 0;
                }
                mes++;

            }
            // Budget for one of the four listed codes, read from the grouped sum.
            param.put("p" + qry.getString(1), qry.getDouble(2));
        }
        // The second pass groups by the same six-character prefix but does not filter to the four
        // codes, so it can write e, c and d keys for any six-character code present in the
        // evolution data.
        if (Global.lancto_reo) {
            int ano_anterior = ano_ - 1;
            sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 6), sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), sum(E.VL_JUL), "
                    + "sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), sum(E.VL_PREVISAO)"
                    + "\nFROM CONTABIL_EVOLUCAO_RECEITA E"
                    + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA"
                    + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO"
                    + "\nWHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND E.ID_ORGAO IN (" + where + ")"
                    + "\nGROUP BY SUBSTRING(s.ID_RECEITA FROM 1 FOR 6)";
            System.out.println(sql);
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
     * Works like getAlinea for seven fixed eight-character codes of S. Monthly amounts go to
     * c{i}{code} and the budget to p{code}.
     */
    public void getAlinea1(Map param) {
        String sql = "SELECT SUBSTRING(S.ID_RECEITA FROM 1 FOR 8), SUM(FH.VL_ORCADA)"
                + "\nFROM CONTABIL_FICHA_RECEITA FH"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) IN ('17210102', '17220101', '17220102', '17240100', '17210105', '17213600', '17220104')"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(S.ID_RECEITA FROM 1 FOR 8)";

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

            // A row whose code starts with 9 gets no monthly c keys, but it still receives its p
            // key below.
            if (!qry.getString(1).substring(0, 1).equals("9")) {
                for (int i = 0; i <= 11; i++) {
                    // Passing quant 8 matches the full eight-character group code against S.
                    valor = getArrecadada(qry.getString(1), mes, ano_, "S", 8);
                    param.put("c" + i + qry.getString(1), valor);

                    total += valor;
                    if (mes > 11) {
                        ano_++;
                        mes = 0;
                    }
                    mes++;
                }
            }
            param.put("p" + qry.getString(1), qry.getDouble(2));
        }

        if (Global.lancto_reo) {
            int ano_anterior = ano_ - 1;
            // In this second pass, both the code column and the list filter use D rather than S,
            // and the 95/97 exclusion is applied to F. Only the c keys are replaced, for positions
            // from the reference month to December.
            sql = "SELECT SUBSTRING(d.ID_RECEITA FROM 1 FOR 8), sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), sum(E.VL_JUL), "
                    + "sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), sum(E.VL_PREVISAO)"
                    + "\nFROM CONTABIL_EVOLUCAO_RECEITA E"
                    + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA"
                    + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO"
                    + "\nWHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND SUBSTRING(d.ID_RECEITA FROM 1 FOR 8) IN ('17210102', '17220101', '17220102', '17240100', '17210105', '17213600', '17220104')"
                    + "\nAND SUBSTRING(f.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                    + "\nAND E.ID_ORGAO IN (" + where + ")"
                    + "\nGROUP BY SUBSTRING(d.ID_RECEITA FROM 1 FOR 8)";

            System.out.println(sql);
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
     * Covers codes starting with 11 other than the four handled by getAlinea, as one ungrouped
     * total. d0..d11 hold the monthly amounts from getArrecadadaOutros, d12 their sum, and d13 the
     * budget. An aggregate query without GROUP BY returns one row, so the loop body runs once.
     */
    public void getOutrosTributarios(Map param) {
        String sql = "SELECT SUM(FH.VL_ORCADA)"
                + "\nFROM CONTABIL_FICHA_RECEITA FH"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(d.ID_RECEITA FROM 1 FOR 6) NOT IN ('111202', '111305', '111208', '111204')"
                + "\nAND SUBSTRING(d.ID_RECEITA FROM 1 FOR 2) IN ('11')"
                + "\nAND SUBSTRING(F.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";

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
                // getArrecadadaOutros applies its code filter to S, while the budget query above
                // applies its filter to D.
                valor = getArrecadadaOutros(mes, ano_);
                param.put("d" + i, valor);
                total += valor;
                if (mes > 11) {
                    ano_++;
                    mes = 0;
                }
                mes++;
            }
            // d12 is the sum of the twelve monthly values just written, and d13 is the ungrouped
            // budget sum.
            param.put("d12", total);
            param.put("d13", qry.getDouble(1));
        }

        // This second pass reads values per row rather than sums, and adds them position by
        // position into soma across all rows, so d{z} ends as the total of every matching row for
        // that month. The loop runs from the reference month to 11: with reference month 6 it
        // covers June to November into d0..d5. d12{code} receives each row's forecast column.
        if (Global.lancto_reo) {
            int ano_anterior = ano_ - 1;
            sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 8), E.VL_JAN, E.VL_FEV, E.VL_MAR, E.VL_ABR, E.VL_MAI, E.VL_JUN, E.VL_JUL, E.VL_AGO, E.VL_SET, E.VL_OUT, E.VL_NOV, E.VL_DEZ, E.VL_PREVISAO"
                    + "\nFROM CONTABIL_EVOLUCAO_RECEITA E"
                    + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA"
                    + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO"
                    + "\nWHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) NOT IN ('111202', '111305', '111208', '111204')"
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 2) IN ('11')"
                    + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                    + "\nAND E.ID_ORGAO IN (" + where + ")";
            System.out.println(sql);
            qry = acesso.newQuery(sql);
            double[] soma = new double[12];
            while (qry.next()) {
                double total = 0;
                mes = Integer.parseInt(referencia);
                int z = 0;
                for (int i = mes; i <= 11; i++) {
                    soma[z] += qry.getDouble(mes + 1);
                    param.put("d" + z, soma[z]);
                    z++;
                    total += qry.getDouble(mes + 1);
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
                // Column 14 is VL_PREVISAO. The key adds the code to d12, so it does not replace
                // the plain d12 total.
                param.put("d12" + qry.getString(1), qry.getDouble(14));
            }
        }
    }

    /**
     * Totals the prefix 1210 of S for bodies whose FUNCAO is 'F', with the sign flipped. Monthly
     * values p{i}1210 come from getSomaContribuicao, and x9 holds the budget. The monthly sums do
     * not depend on the row, so with several groups the same p keys are rewritten, and x9 keeps
     * the last group's budget.
     */
    public void getContribuicao(Map param) {
        String sql = "SELECT SUM(FH.VL_ORCADA)"
                + "\nFROM CONTABIL_FICHA_RECEITA FH"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 4) = '1210'"
                + "\nAND FH.ID_ORGAO IN (" + where + ") and O.FUNCAO = 'F'"
                + "\nGROUP BY SUBSTRING(A.ID_RECEITA FROM 1 FOR 4)";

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
                // The sign is inverted here, so a negative entry sum appears positive in the
                // report.
                valor = getSomaContribuicao(mes, ano_) * -1;
                param.put("p" + i + "1210", valor);

                total += valor;
                if (mes > 11) {
                    ano_++;
                    mes = 0;
                }
                mes++;
            }
            // The budget is negated as well, so it matches the sign of the monthly values.
            param.put("x9", qry.getDouble(1) * -1);
        }

        // The second pass writes only the forecast column 14, to x9{code}, with no sign change.
        // The month loop sums into a local total that is then left as is.
        if (Global.lancto_reo) {
            int ano_anterior = ano_ - 1;
            sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 4), sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), sum(E.VL_JUL), "
                    + "sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), sum(E.VL_PREVISAO)"
                    + "\nFROM CONTABIL_EVOLUCAO_RECEITA E"
                    + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA"
                    + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO"
                    + "\nWHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 4) = '1210'"
                    + "\nAND E.ID_ORGAO IN (" + where + ")"
                    + "\ngroup by 1";
            System.out.println(sql);
            qry = acesso.newQuery(sql);
            while (qry.next()) {
                double total = 0;
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    total += qry.getDouble(mes + 1);
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
                param.put("x9" + qry.getString(1), qry.getDouble(14));
            }
        }
    }

    /**
     * Works like getContribuicao for the six-character prefix 192210 of S. It writes p{i}192210 as
     * the negated monthly sums from getSomaCompensacao and y9 as the negated budget.
     */
    public void getCompensacao(Map param) {
        String sql = "SELECT SUM(FH.VL_ORCADA)"
                + "\nFROM CONTABIL_FICHA_RECEITA FH"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) = '192210'"
                + "\nAND FH.ID_ORGAO IN (" + where + ") and O.FUNCAO = 'F'"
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
                // The same sign inversion as in getContribuicao, applied to each month of the
                // window.
                valor = getSomaCompensacao(mes, ano_) * -1;
                param.put("p" + i + "192210", valor);

                total += valor;
                if (mes > 11) {
                    ano_++;
                    mes = 0;
                }
                mes++;
            }
            // With several groups, y9 keeps the last group's budget, because the same key is
            // rewritten for each row.
            param.put("y9", qry.getDouble(1) * -1);
        }

        // The second pass writes only y9{code} from the forecast column 14, unsigned.
        if (Global.lancto_reo) {
            int ano_anterior = ano_ - 1;
            sql = "SELECT SUBSTRING(s.ID_RECEITA FROM 1 FOR 6), sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), sum(E.VL_JUL), "
                    + "sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), sum(E.VL_PREVISAO)"
                    + "\nFROM CONTABIL_EVOLUCAO_RECEITA E"
                    + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA"
                    + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO"
                    + "\nWHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) = '192210'"
                    + "\nAND E.ID_ORGAO IN (" + where + ")"
                    + "\ngroup by 1";
            System.out.println(sql);
            qry = acesso.newQuery(sql);
            while (qry.next()) {
                double total = 0;
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    total += qry.getDouble(mes + 1);
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
                param.put("y9" + qry.getString(1), qry.getDouble(14));
            }
        }
    }

    /**
     * Covers codes of S starting with 17, except the seven handled by getAlinea1, as one ungrouped
     * total. It writes f{i}99 for the monthly amounts, f1299 for their sum and f1399 for the
     * budget. Unlike the other budget queries, it does not join CONTABIL_ORGAO.
     */
    public void getOutraTransferencia(Map param) {
        String sql = "SELECT SUM(FH.VL_ORCADA)"
                + "\nFROM CONTABIL_FICHA_RECEITA FH"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 2) = '17'"
                + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) NOT IN ('17210102', '17220101', '17220102', '17240100', '17210105', '17213600', '17220104')"
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";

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
                // Each month is summed by getArrecadadaTransferencia, which applies the same
                // 17-prefix and exclusion list as the budget query.
                valor = getArrecadadaTransferencia(mes, ano_);
                param.put("f" + i + "99", valor);
                total += valor;
                if (mes > 11) {
                    ano_++;
                    mes = 0;
                }
                mes++;
            }
            // f1299 is the twelve-month sum; f1399 is the ungrouped budget.
            param.put("f1299", total);
            param.put("f1399", qry.getDouble(1));
        }


        if (Global.lancto_reo) {
            int ano_anterior = ano_ - 1;
            sql = "SELECT  sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), sum(E.VL_JUL), "
                    + "sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), sum(E.VL_PREVISAO)"
                    + "\nFROM CONTABIL_EVOLUCAO_RECEITA E"
                    + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA"
                    + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO"
                    + "\nWHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 2) = '17'"
                    + "\nAND SUBSTRING(d.ID_RECEITA FROM 1 FOR 8) NOT IN ('17210102', '17210105', '17213600', '17220101', '17220102', '17220104', '17240100')"
                    + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                    + "\nAND E.ID_ORGAO IN (" + where + ")";
            System.out.println(sql);
            qry = acesso.newQuery(sql);
            // This select has no code column, so column mes is month mes itself. Positions from
            // the reference month to December replace f{i}99, while f1299 keeps the first-pass
            // sum.
            while (qry.next()) {
                mes = Integer.parseInt(referencia);
                for (int i = 0; i <= 11; i++) {
                    param.put("f" + i + "99", qry.getDouble(mes));
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
            }
        }
    }

    /**
     * Sums REO and ROA entries in month mes of exercise ano for codes of S starting with 11,
     * excluding the four listed ones and the 95 and 97 prefixes of U, for the bodies in where.
     * Returns 0 only when the query yields no row.
     */
    public double getArrecadadaOutros(int mes, int ano) {
        String condicao = "";
        condicao = "\nAND SUBSTRING(s.ID_RECEITA FROM 1 FOR 6) NOT IN ('111202', '111305', '111208', '111204')"
                + "AND SUBSTRING(s.ID_RECEITA FROM 1 FOR 2) IN ('11')";

        // EXTRACT(MONTH FROM L.DATA) matches by month number only; the year comes from
        // FH.ID_EXERCICIO being ano.
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        String sql = "SELECT SUM(L.VALOR)" + "\nFROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // An aggregate without GROUP BY returns one row even when nothing matches, so this branch
        // is taken only if the query yields no row at all.
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Works like getArrecadadaOutros for the prefix 1210 of S, also restricted to bodies with
     * FUNCAO 'F'. The caller flips the sign of the result.
     */
    public double getSomaContribuicao(int mes, int ano) {
        String condicao = "";
        condicao = "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 4) = '1210' ";

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        String sql = "SELECT SUM(L.VALOR)" + "\nFROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Works like getSomaContribuicao for the six-character prefix 192210 of S, with the same
     * FUNCAO 'F' restriction. getCompensacao negates the result.
     */
    public double getSomaCompensacao(int mes, int ano) {
        String condicao = "";
        condicao = "\nAND SUBSTRING(S.ID_RECEITA FROM 1 FOR 6) = '192210' ";

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        String sql = "SELECT SUM(L.VALOR)" + "\nFROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE L.TIPO IN ('REO', 'ROA') and O.FUNCAO = 'F' and FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Monthly sum for codes of S starting with 17 outside the seven-code list, matching the filter
     * of getOutraTransferencia's budget query. Like that query, it does not join CONTABIL_ORGAO.
     */
    public double getArrecadadaTransferencia(int mes, int ano) {
        String condicao = "";
        condicao = "\nAND (SUBSTRING(S.ID_RECEITA FROM 1 FOR 2) = ('17') AND SUBSTRING(S.ID_RECEITA FROM 1 FOR 8) NOT IN ('17210102', '17220101', '17220102', '17240100', '17210105', '17213600', '17220104'))";

        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        String sql = "SELECT SUM(L.VALOR)" + "\nFROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Handles the entries whose U code starts with 95 or 97, which every other filler excludes,
     * grouped by the first character of C. Monthly values e{i}{code} come from getSomaRedutor. s9
     * holds the sum and p9 the budget of the last group read.
     */
    public void getDeducao(Map param) {
        String sql = "SELECT SUBSTRING(C.ID_RECEITA FROM 1 FOR 1), SUM(FH.VL_ORCADA)"
                + "\nFROM CONTABIL_FICHA_RECEITA FH"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = " + Global.exercicio
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('95', '97') "
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nGROUP BY SUBSTRING(C.ID_RECEITA FROM 1 FOR 1)";

        System.out.println(sql);

        EddyDataSource.Query qry = acesso.newQuery(sql);
        double valor = 0;
        int mes = Integer.parseInt(referencia);
        int ano_;
        if (mes > 1) {
            ano_ = Global.exercicio - 1;
        } else {
            ano_ = Global.exercicio;
        }
        // For each group, the same twelve-month window is walked as in getCategoria.
        while (qry.next()) {
            mes = Integer.parseInt(referencia);
            if (mes > 1) {
                ano_ = Global.exercicio - 1;
            } else {
                ano_ = Global.exercicio;
            }
            double total = 0;
            for (int i = 0; i <= 11; i++) {
                // Passing quant 1 with alias C matches the group's one-character code.
                valor = getSomaRedutor(qry.getString(1), mes, ano_, "C", 1);
                param.put("e" + i + qry.getString(1), valor);
                System.out.println("e" + i + qry.getString(1) + " = " + valor);
                total += valor;
                if (mes > 11) {
                    ano_++;
                    mes = 0;
                }
                mes++;
            }
            // With more than one group, s9 and p9 are rewritten each time and keep the values of
            // the last group.
            param.put("s9", total);
            param.put("p9", qry.getDouble(2));
        }


        // Second pass. This select has no code column, so column mes is month mes. Starting at
        // position 0 with the reference month, values go to e{z}9 through December; with reference
        // month 6 that gives e09..e69 for June to December. The match also accepts rows whose D
        // code, not only whose U code, starts with 95 or 97.
        if (Global.lancto_reo) {
            int ano_anterior = ano_ - 1;
            sql = "SELECT  sum(E.VL_JAN), sum(E.VL_FEV), sum(E.VL_MAR), sum(E.VL_ABR), sum(E.VL_MAI), sum(E.VL_JUN), sum(E.VL_JUL), "
                    + "sum(E.VL_AGO), sum(E.VL_SET), sum(E.VL_OUT), sum(E.VL_NOV), sum(E.VL_DEZ), sum(E.VL_PREVISAO)"
                    + "\nFROM CONTABIL_EVOLUCAO_RECEITA E"
                    + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = E.ID_ORGAO"
                    + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = E.ID_REGRECEITA"
                    + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                    + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                    + "\nWHERE E.ID_EXERCICIO = " + ano_anterior
                    + "\nAND (SUBSTRING(D.ID_RECEITA FROM 1 FOR 2) IN ('95', '97') OR SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('95', '97') )"
                    + "\nAND E.ID_ORGAO IN (" + where + ")";
            System.out.println(sql);
            qry = acesso.newQuery(sql);
            while (qry.next()) {
                int z = 0;
                mes = Integer.parseInt(referencia);
                for (int i = mes - 1; i <= 11; i++) {
                    param.put("e" + z + "9", qry.getDouble(mes));
                    System.out.println(">>>>>> e" + z + "9 --" + qry.getDouble(mes));
                    z++;
                    if (mes > 11) {
                        break;
                    }
                    mes++;
                }
            }
        }
    }

    /**
     * Generic monthly sum over REO and ROA entries where the first quant characters of the given
     * alias's code equal id, limited to U prefixes 95 and 97. alias is pasted into the SQL, so it
     * must be one of the query's aliases D, S, A, R, F, U or C. Example: id "1", alias C and quant
     * 1 compare SUBSTRING(C.ID_RECEITA FROM 1 FOR 1) with the quoted "1".
     */
    public double getSomaRedutor(String id, int mes, int ano, String alias, int quant) {
        String condicao = "";
        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        String sql = "SELECT SUM(L.VALOR)"
                + "\nFROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Counterpart of getSomaRedutor that excludes the 95 and 97 prefixes of U. It backs the
     * monthly amounts of getCategoria, getSubCategoria, getAlinea and getAlinea1, which call it
     * with prefix lengths 1, 2, 6 and 8 respectively.
     */
    public double getArrecadada(String id, int mes, int ano, String alias, int quant) {
        String condicao = "";
        // id is quoted through Util.quotarStr, while alias and quant are inserted as is.
        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        String sql = "SELECT SUM(L.VALOR)"
                + "\nFROM CONTABIL_LANCTO_RECEITA L"
                + "\nINNER JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = FH.ID_ORGAO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE L.TIPO IN ('REO', 'ROA') AND FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND SUBSTRING(U.ID_RECEITA FROM 1 FOR 2) NOT IN ('95', '97')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // Returns 0 only when no row comes back; the value of an all-null sum is whatever
        // qry.getDouble yields for it.
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }

    /**
     * Uses the same filter scheme over CONTABIL_EXCESSO instead of the entries table, with no TIPO
     * or 95/97 condition. The LEFT JOIN to the budget table is followed by inner joins and WHERE
     * conditions on FH, so rows without a matching FH record drop out as with an inner join.
     */
    public double getAtualizada(String id, int mes, int ano, String alias, int quant) {
        String condicao = "";
        condicao = "\nAND SUBSTRING(" + alias + ".ID_RECEITA FROM 1 FOR " + quant + ") = " + Util.quotarStr(id);
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) = " + mes;
        String sql = "SELECT SUM(L.VALOR)"
                + "\nFROM CONTABIL_EXCESSO L"
                + "\nLEFT JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO"
                + "\nINNER JOIN CONTABIL_RECEITA D ON D.ID_REGRECEITA = FH.ID_REGRECEITA"
                + "\nINNER JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = D.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE"
                + "\nINNER JOIN CONTABIL_RECEITA C ON C.ID_REGRECEITA = U.ID_PARENTE"
                + "\nWHERE FH.ID_EXERCICIO = " + ano + condicao
                + "\nAND FH.ID_ORGAO IN (" + where + ")";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        if (!qry.next()) {
            return 0;
        } else {
            return qry.getDouble(1);
        }
    }
}
