/*
 * Fills the compiled template /rpt/bal_anexoXIVcomparativo.jasper with a map of ledger sums, then
 * shows the result in a viewer or prints it. The constructor stores the connection, month, organ
 * list and display choice and opens a progress dialog. exibirRelatorio reads header and signature
 * data, then calls fourteen section methods that each put zeros into the shared map and overwrite
 * them with sums from CONTABIL_RAZAO joined to CONTABIL_PLANO_CONTA. It then adds the split for
 * account 241100000 and fills the report. Keys starting with c hold debit-minus-credit totals and
 * keys starting with d hold credit-minus-debit totals over the whole exercise; a and b hold the
 * same over opening rows (MES = 0, or MES <= 0 in some methods).
 */
package relatorio.balanco;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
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
 * The constructor creates the progress dialog and the end of exibirRelatorio disposes it; nothing
 * creates it again, so one instance covers one report run.
 */
public class RptAnexoXIV_comparativo {

    /**
     * Every query goes through this connection: getQuery hands back a JDBC ResultSet and newQuery
     * an EddyDataSource.Query, and the code below mixes both styles.
     */
    private Acesso acesso;
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    /**
     * Only its sign is read. Above zero the report is labelled MENSAL, otherwise ACUMULADO; no
     * query filters on it.
     */
    private int mes;
    /**
     * Organ ids as ready-made SQL list text, such as '010000' or '010000','020000'. The text goes
     * unchanged into every IN (...) clause, and with its quotes removed it is compared against
     * 010000 to choose the power label.
     */
    private String orgao;
    /**
     * True opens the on-screen viewer; false sends the report straight to printing.
     */
    private Boolean ver_tela = true;
    private double total_ativo = 0;
    private double total_passivo = 0;

    /**
     * Stores the run settings and opens the progress dialog, owned by dlg, before any query runs.
     * The explicit update(getGraphics()) paints the dialog right away, so its label is visible
     * while the calling thread works through the queries that follow.
     */
    public RptAnexoXIV_comparativo(Acesso conexao, boolean visualizar, int mes, String orgao, Dialog dlg) {
        acesso = conexao;
        ver_tela = visualizar;
        this.mes = mes;
        this.orgao = orgao;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Gathers every report parameter into one map and then fills, shows or prints the report. The
     * section methods it calls write into that same map, and for a repeated key the later write
     * replaces the earlier one.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;
        // Header data comes from the session organ Global.Orgao.id, not from the orgao list. A run
        // over several organs therefore carries one organ's name, city, state and crest.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // The result of next() is not checked. With no matching row the getters throw; the
            // catch prints the message, and name, city, state and crest bytes stay null.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        // The footer stamp is the user name, a dash and today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        // The crest image and the logo and img parameters are only set when the BRASAO column
        // returned bytes; otherwise these keys are missing from the map.
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        // Quotes are stripped before the comparison. "'010000'" therefore gives Legislativo, while
        // a list such as "'010000','020000'" becomes "010000,020000", fails the match and gives
        // Executivo.
        if (orgao.replace("'", "").equals("010000")) {
            parametros.put("poder", "Legislativo");
        } else {
            parametros.put("poder", "Executivo");
        }
        // The month label is fixed to Anual, whatever mes holds. For exercise N, ano1 receives N-1
        // and ano2 receives N, heading the two comparison columns.
        parametros.put("mes", "Anual");
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("ano1", String.valueOf(Global.exercicio - 1));
        parametros.put("ano2", String.valueOf(Global.exercicio));

        // Only the sign of mes is used, and only for this label. The ledger queries below ignore
        // it.
        if (mes > 0) {
            parametros.put("referencia", "MENSAL");
        } else {
            parametros.put("referencia", "ACUMULADO");
        }

        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }
        // Signature names and roles come from the exercise row. next() is not checked here either,
        // and this block has no try, so any exception it raises leaves exibirRelatorio before the
        // progress dialog is disposed.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM EXERCICIO WHERE ID_EXERCICIO = "+Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        parametros.put("assinatura1",assinal);
        parametros.put("cargo_assina1",cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);
        // Builds the multi-line organ heading, one line per selected organ in id order. Each line
        // is the id formatted with the ##.##.## mask, a dash, the name and a newline. An exception
        // stops the loop but keeps the lines already added.
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN ("+orgao+") order by 1";
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try{
            while(qry.next()){
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1))+" - "+qry.getString(2)+"\n";
            }
        }catch(Exception e){
            System.out.println("Falha ao obter orgao. "+e);
        }
        parametros.put("nome_orgao", nome_do_orgao);

        // Call order matters in one place. Banco seeds d14 with zero, and passivoFinanceiro, which
        // runs later, replaces it with the 2111101 total; moving Banco after passivoFinanceiro
        // would blank that cell. Every other key is written by only one method.
        Banco(parametros);
        Realizavel(parametros);
        Permanente(parametros);
        ativoCompensado(parametros);
        BancoAnterior(parametros);
        RealizavelAnterior(parametros);
        PermanenteAnterior(parametros);
        ativoCompensadoAnterior(parametros);
        
        passivoFinanceiro(parametros);
        passivoPermanente(parametros);
        passivoCompensado(parametros);
        passivoFinanceiroAnterior(parametros);
        passivoPermanenteAnterior(parametros);
        passivoCompensadoAnterior(parametros);
        
        // Tratamento de Variações
        double vl_variacao = 0;
        // Defaults for the cells fed by account 241100000. d30 and b30 get no default, so they
        // reach the template only when the matching balance is positive. d36, d37, b36 and b37 are
        // only ever set to zero.
        parametros.put("c29", 0.00);
        parametros.put("d36", 0.00);
        parametros.put("d37", 0.00);
        parametros.put("a29", 0.00);
        parametros.put("b36", 0.00);
        parametros.put("b37", 0.00);
        // Whole-exercise credit minus debit of account 241100000 for the selected organs.
        sql = "SELECT SUM(R.VL_DEBITO) AS VL_DEBITO, SUM(R.VL_CREDITO) AS VL_CREDITO FROM CONTABIL_RAZAO R \n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO \n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nAND P.ID_PLANO = '241100000' ";
        EddyDataSource.Query qry_ab = acesso.newQuery(sql);
        // A positive result goes to d30 unchanged. Zero or negative goes to c29 with its sign
        // flipped: credits 500 and debits 800 give -300, and c29 receives 300. The amount thus
        // shows as positive on whichever side it lands.
        if (qry_ab.next()) {
            vl_variacao = qry_ab.getDouble("VL_CREDITO") - qry_ab.getDouble("VL_DEBITO");
            if (vl_variacao > 0) {
                parametros.put("d30", vl_variacao);
            } else {
                parametros.put("c29", (vl_variacao * -1));
            }
        }
        // The same split, restricted to MES = 0 rows, feeds the opening column: a positive credit
        // balance goes to b30, anything else, negated, to a29.
        sql = "SELECT SUM(R.VL_DEBITO) AS VL_DEBITO, SUM(R.VL_CREDITO) AS VL_CREDITO FROM CONTABIL_RAZAO R \n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO \n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nAND P.ID_PLANO = '241100000' and R.MES = 0";
        qry_ab = acesso.newQuery(sql);
        if (qry_ab.next()) {
            vl_variacao = qry_ab.getDouble("VL_CREDITO") - qry_ab.getDouble("VL_DEBITO");
            if (vl_variacao > 0) {
                parametros.put("b30", vl_variacao);
            } else {
                parametros.put("a29", (vl_variacao * -1));
            }
        }
        
        // The fill data source is this query on EXERCICIO, which returns at most one row. Every
        // computed figure reaches the template through the parameter map, not through this row.
        sql = "SELECT ID_EXERCICIO FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        qry = acesso.getQuery(sql);
        JasperPrint impressao = null;
        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            // The template is read from the classpath. Any exception from filling, viewing or
            // printing shows an error message and is logged to standard output; execution then
            // continues to dispose the progress dialog.
            impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/bal_anexoXIVcomparativo.jasper"), parametros, jrRS);
            if (ver_tela) {
                // Passing false as the second argument means closing the viewer window does not
                // end the application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden before printing. printReport with false sends the
                // job to the printer without showing a print dialog.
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
     * Fills c12 from account 111110000, c13 from prefixes 1111201 and 1111299, and c14 from
     * prefixes 1111307, 1111308 and 1111399. Each cell is the opening debit total (MES = 0) plus
     * the net debit-minus-credit movement of all other months. For example, an opening debit of
     * 1000 with movement debits of 400 and credits of 150 gives 250 + 1000 = 1250. Also seeds d14
     * with zero, which passivoFinanceiro later replaces.
     */
    public void Banco(Map param) {
        param.put("c12", 0.00);
        param.put("c13", 0.00);
        param.put("c14", 0.00);
        param.put("d14", 0.00);
        String where = "";
        where = "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES <> 0 AND R.ID_ORGAO IN (" + orgao + ")";
        // The opening query sums debits only, not debit minus credit. next() is not checked, but
        // an aggregate without GROUP BY returns one row even when no ledger row matches.
        String sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nAND P.ID_PLANO IN ('111110000')";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        double saldo_cx_anterior = qry.getDouble("TOTAL");
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        // Movement query for account 111110000. The statement text is also echoed to standard
        // output.
        String sql_where = sql + where + "\nAND P.ID_PLANO = '111110000'";
        System.out.println(sql_where);
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            // If next() reads no movement row, c12 keeps its zero and the opening total read above
            // is not added anywhere.
            param.put("c12", qry.getDouble("TOTAL") + saldo_cx_anterior);
        }
        sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";
        qry = acesso.newQuery(sql);
        qry.next();
        // Opening debit total for the three investment prefixes, added to their movement below to
        // form c14.
        double saldo_aplicacao = qry.getDouble("TOTAL");
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        sql_where = sql + where + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";
        System.out.println(sql_where);
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            // Same pattern as c12: net movement plus opening debits, and the cell is written only
            // when the movement query yields a row.
            param.put("c14", qry.getDouble("TOTAL") + saldo_aplicacao);
        }
        double saldo_banco = 0;
        // sql still holds the debit-minus-credit text assigned before the c14 query, so it can be
        // reused here before it is overwritten with the opening query below.
        sql_where = sql + where + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";
        qry = acesso.newQuery(sql_where);
        qry.next();
        saldo_banco = qry.getDouble("TOTAL");
        sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";
        qry = acesso.newQuery(sql);
        qry.next();
        double saldo_anterior = qry.getDouble("TOTAL");
        // c13 is written without any next() check, unlike c12 and c14, which depend on their
        // movement query returning a row.
        param.put("c13", saldo_anterior + saldo_banco);
    }

    /**
     * Fills the opening column for the same account groups as Banco: a12 from 111110000, a13 from
     * 1111201/1111299 and a14 from 1111307/1111308/1111399. Each value is the debit total of MES =
     * 0 rows, with no credits subtracted.
     */
    public void BancoAnterior(Map param) {
        param.put("a12", 0.00);
        param.put("a13", 0.00);
        param.put("a14", 0.00);
        String sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nAND P.ID_PLANO IN ('111110000')";
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        double saldo_cx_anterior = qry.getDouble("TOTAL");
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + "\nAND P.ID_PLANO = '111110000'";
        System.out.println(sql_where);
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            // a12 takes the opening debit total read above; it is written only inside this branch.
            param.put("a12", saldo_cx_anterior);
        }
        sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";
        qry = acesso.newQuery(sql);
        qry.next();
        double saldo_aplicacao = qry.getDouble("TOTAL");
        // a14 is written straight from the opening debit sum, with no movement term.
        param.put("a14", saldo_aplicacao);
        sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";
        qry = acesso.newQuery(sql);
        qry.next();
        double saldo_anterior = qry.getDouble("TOTAL");
        // a13 is written without a row check, from the MES = 0 debit sum of the bank prefixes.
        param.put("a13", saldo_anterior);
    }

    /**
     * Splits group 112 into four cells by whole-exercise debit minus credit. Prefixes 1121901,
     * 1121902 and 1121903 go to c15, c16 and c17, and every other 112 account goes to c18. No MES
     * filter applies, so opening rows are included.
     */
    public void Realizavel(Map param) {
        param.put("c15", 0.00);
        param.put("c16", 0.00);
        param.put("c17", 0.00);
        param.put("c18", 0.00);
        String where = "";
        double soma_ativo = 0;
        where += "\nWHERE R.ID_EXERCICIO = " + Global.exercicio;
        where += "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121901'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        // An aggregate query returns one row even when nothing matches. The zero put at the start
        // of the method remains only if no row is read.
        if (qry.next()) {
            param.put("c15", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1121902')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c16", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121903'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c17", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        // The remainder bucket excludes exactly the three prefixes queried above, so the four
        // cells together equal the net balance of group 112. A new dedicated prefix must also be
        // added to this NOT IN list, or its balance is counted twice.
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) = '112' "
                + "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('1121901', '1121902', '1121903')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c18", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    /**
     * The same four-way split of group 112 into a15 to a18, restricted to MES <= 0. That filter
     * also takes any rows with a negative MES, which the MES = 0 filters in other methods leave
     * out.
     */
    public void RealizavelAnterior(Map param) {
        param.put("a15", 0.00);
        param.put("a16", 0.00);
        param.put("a17", 0.00);
        param.put("a18", 0.00);
        String where = "";
        double soma_ativo = 0;
        where +=  "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES <= 0"
                + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121901'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a15", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1121902')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a16", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121903'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a17", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) = '112' "
                + "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('1121901', '1121902', '1121903')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a18", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    /**
     * Fills c19 to c28 with whole-exercise debit minus credit by account prefix. In group 142,
     * 14211 goes to c19, 14212 to c20 and the rest of 142 to c21. 14111 goes to c22, and 11318,
     * 12211 and 12250 go to c23, c24 and c25. Groups 115 and 116 go to c26 and c27, and the
     * remainder of groups 113, 114, 121 and 122 goes to c28.
     */
    public void Permanente(Map param) {
        param.put("c19", 0.00);
        param.put("c20", 0.00);
        param.put("c21", 0.00);
        param.put("c22", 0.00);
        param.put("c23", 0.00);
        param.put("c24", 0.00);
        param.put("c25", 0.00);
        param.put("c26", 0.00);
        param.put("c27", 0.00);
        param.put("c28", 0.00);
        String where = "";
        double soma_ativo = 0;
        where +=  "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '14211'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c19", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('14212')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c20", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        // The rest of group 142 excludes only 14211 and 14212, the two prefixes given their own
        // cells just above.
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) = '142' "
                + "\nand substring(P.ID_PLANO from 1 FOR 5) not in ('14211', '14212')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c21", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('11318')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c23", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('12211')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c24", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('12250')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c25", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) in ('115')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c26", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) in ('116')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c27", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        // Queried after c27 although it fills c22; the order makes no difference because each
        // query writes a separate key.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('14111')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c22", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        // Remainder for groups 113, 114, 121 and 122. Its NOT IN lists must name the prefixes
        // given their own cells above, so that no balance appears in two cells.
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('113','114','121','122') "
                + "\nand substring(P.ID_PLANO from 1 FOR 5) not in ('11318', '12211', '12250', '14111')"
                + "\nand substring(P.ID_PLANO from 1 FOR 3) not in ('115', '116')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c28", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    /**
     * Same prefixes and cell layout as Permanente, writing a19 to a28 from MES = 0 rows only.
     */
    public void PermanenteAnterior(Map param) {
        param.put("a19", 0.00);
        param.put("a20", 0.00);
        param.put("a21", 0.00);
        param.put("a22", 0.00);
        param.put("a23", 0.00);
        param.put("a24", 0.00);
        param.put("a25", 0.00);
        param.put("a26", 0.00);
        param.put("a27", 0.00);
        param.put("a28", 0.00);
        String where = "";
        double soma_ativo = 0;
        where += "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0"
                + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '14211'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a19", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('14212')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a20", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) = '142' "
                + "\nand substring(P.ID_PLANO from 1 FOR 5) not in ('14211', '14212')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a21", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('11318')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a23", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('12211')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a24", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('12250')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a25", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) in ('115')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a26", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) in ('116')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a27", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('14111')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a22", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('113','114','121','122') "
                + "\nand substring(P.ID_PLANO from 1 FOR 5) not in ('11318', '12211', '12250', '14111')"
                + "\nand substring(P.ID_PLANO from 1 FOR 3) not in ('115', '116')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a28", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    /**
     * The four-digit prefixes 1991, 1995, 1996, 1997 and 1999 each fill one of c30 to c34 with
     * whole-exercise debit minus credit. Accounts in group 199 under any other prefix appear in no
     * cell, since there is no remainder query.
     */
    public void ativoCompensado(Map param) {
        param.put("c30", 0.00);
        param.put("c31", 0.00);
        param.put("c32", 0.00);
        param.put("c33", 0.00);
        param.put("c34", 0.00);
        String where = "";
        double soma_ativo = 0;
        where += "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1991'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c30", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('1995')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c31", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1996'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c32", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1997'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c33", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1999'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c34", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    /**
     * The same five prefixes fill a30 to a34 over rows with MES <= 0, which also covers negative
     * MES values.
     */
    public void ativoCompensadoAnterior(Map param) {
        param.put("a30", 0.00);
        param.put("a31", 0.00);
        param.put("a32", 0.00);
        param.put("a33", 0.00);
        param.put("a34", 0.00);
        String where = "";
        double soma_ativo = 0;
        where += "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES <= 0"
                + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1991'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a30", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('1995')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a31", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1996'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a32", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1997'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a33", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1999'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("a34", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }
    
    /**
     * Liability cells use credit minus debit, so a credit balance shows as positive. Codes
     * 212160201 and 212160203 go to d12 and 212160202 to d13; prefixes 21221 and 21490 go to d38;
     * 2111101 to 2111118 go to d14 through d19; and the rest of group 211 goes to d20.
     */
    public void passivoFinanceiro(Map param) {
        // d19, d20 and d38 receive no zero default here, so they are only present in the map when
        // their query yields a row.
        param.put("d12", 0.00);
        param.put("d13", 0.00);
        param.put("d14", 0.00);
        param.put("d15", 0.00);
        param.put("d16", 0.00);
        param.put("d17", 0.00);
        param.put("d18", 0.00);
        String where = "";
        double soma_ativo = 0;
        where += "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        // Nine-character comparison: these cells match exact account codes rather than a group
        // prefix.
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('212160201', '212160203')";
        
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d12", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('212160202')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d13", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('21221', '21490')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d38", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        // Writing d14 here replaces the zero that Banco put into the map earlier in
        // exibirRelatorio.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111101'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d14", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111102'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d15", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111115'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d16", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111116'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d17", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111117'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d18", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111118'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d19", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        // Remainder for group 211, excluding the six seven-digit prefixes that have their own
        // cells. The 212 codes and the 21221/21490 prefixes lie outside 211, so they never reach
        // this bucket.
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('211') "
                + "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('2111101','2111102','2111115','2111116', '2111117', '2111118')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d20", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }
    
     /**
      * The same account split as passivoFinanceiro, writing b12 to b20 and b38 from MES = 0 rows.
      * b19, b20 and b38 likewise have no default.
      */
     public void passivoFinanceiroAnterior(Map param) {
        param.put("b12", 0.00);
        param.put("b13", 0.00);
        param.put("b14", 0.00);
        param.put("b15", 0.00);
        param.put("b16", 0.00);
        param.put("b17", 0.00);
        param.put("b18", 0.00);
        String where = "";
        double soma_ativo = 0;
        where += "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0"
                + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('212160201', '212160203')";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b12", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('212160202')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b13", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('21221', '21490')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b38", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111101'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b14", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111102'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b15", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111115'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b16", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111116'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b17", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111117'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b18", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111118'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b19", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('211') "
                + "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('2111101','2111102','2111115','2111116', '2111117', '2111118')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b20", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }

    /**
     * Credit-minus-debit totals for group 222 over the whole exercise. 2222100, 2222200, 2224401,
     * 2224403, 2224404, 2224405, 2224701 and 2224702 fill d21 through d28 in that order.
     */
    public void passivoPermanente(Map param) {
        param.put("d21", 0.00);
        param.put("d22", 0.00);
        param.put("d23", 0.00);
        param.put("d24", 0.00);
        param.put("d25", 0.00);
        param.put("d26", 0.00);
        param.put("d27", 0.00);
        param.put("d28", 0.00);
        param.put("d29", 0.00);
        String where = "";
        double soma_ativo = 0;
        where += "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2222100'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d21", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('2222200')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d22", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224401'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d23", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224403'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d24", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224404'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d25", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224405'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d26", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224701'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d27", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224702'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d28", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        // The remainder of group 222 goes to d29. Its NOT IN list repeats the eight prefixes
        // above, so the nine cells together equal the group's net credit balance.
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('222') "
                + "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('2222100','2222200','2224401','2224403', '2224404', '2224405', '2224701', '2224702')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d29", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }
    
    /**
     * The same nine-way split of group 222 into b21 to b29, limited to MES = 0 rows.
     */
    public void passivoPermanenteAnterior(Map param) {
        param.put("b21", 0.00);
        param.put("b22", 0.00);
        param.put("b23", 0.00);
        param.put("b24", 0.00);
        param.put("b25", 0.00);
        param.put("b26", 0.00);
        param.put("b27", 0.00);
        param.put("b28", 0.00);
        param.put("b29", 0.00);
        String where = "";
        double soma_ativo = 0;
        where += "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0"
                + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2222100'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b21", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('2222200')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b22", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224401'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b23", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224403'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b24", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224404'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b25", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224405'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b26", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224701'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b27", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224702'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b28", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('222') "
                + "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('2222100','2222200','2224401','2224403', '2224404', '2224405', '2224701', '2224702')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b29", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }
    
    /**
     * The four-digit prefixes 2991, 2995, 2996, 2997 and 2999 fill d31 to d35 with whole-exercise
     * credit minus debit. This mirrors the 199 prefixes that ativoCompensado reads on the debit
     * side.
     */
    public void passivoCompensado(Map param) {
        param.put("d31", 0.00);
        param.put("d32", 0.00);
        param.put("d33", 0.00);
        param.put("d34", 0.00);
        param.put("d35", 0.00);
        String where = "";
        double soma_ativo = 0;
        where += "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2991'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d31", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2995')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d32", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2996'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d33", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2997'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d34", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }

        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2999'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d35", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }
    
    /**
     * The same five prefixes fill b31 to b35 over rows with MES <= 0.
     */
    public void passivoCompensadoAnterior(Map param) {
        param.put("b31", 0.00);
        param.put("b32", 0.00);
        param.put("b33", 0.00);
        param.put("b34", 0.00);
        param.put("b35", 0.00);
        String where = "";
        double soma_ativo = 0;
        where += "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES <= 0"
                + "\nAND R.ID_ORGAO IN (" + orgao + ")";
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";
        String sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2991'";
        EddyDataSource.Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b31", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2995')";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b32", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2996'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b33", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2997'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b34", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2999'";
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("b35", qry.getDouble("TOTAL"));
            soma_ativo += qry.getDouble("TOTAL");
        }
    }
}
