/*
 * Builds a balance-sheet report for the current exercise, covering every month up to a chosen one,
 * over a list of organ ids, and either shows it in a viewer or sends it to the printer. The
 * constructor stores the month, organ list and display mode, then opens a progress dialog.
 * exibirRelatorio reads the header, organ names and signatures. It then calls seven section
 * methods in a fixed order; each queries ledger rows joined to the chart of accounts by a prefix
 * of ID_PLANO, puts one figure per map key, and adds its section sum to the shared fields
 * total_ativo and total_passivo. Asset-side sections use debit minus credit, and liability-side
 * sections use credit minus debit. Last come the equity variation and the balancing difference,
 * and the parameter map fills a compiled Jasper template.
 */
package relatorio.balancete;

import componente.Acesso;
import componente.EddyDataSource.Query;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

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

public class RptBalanceteXIV {

    /**
     * Connection wrapper that every query in this class goes through, via both getQuery and
     * newQuery.
     */
    private Acesso acesso;
    /**
     * Dialog opened in the constructor and disposed at the end of exibirRelatorio, whether the
     * report succeeded or failed.
     */
    private DlgProgresso progress;
    private String cmd = "";
    private String ano;
    /**
     * Month cut-off for the ledger filters (R.MES <= mes); 0 selects the opening-of-exercise view,
     * in which only MES = 0 rows can match.
     */
    private int mes;
    /**
     * Organ ids spliced as-is into every IN (...) clause, so it must already be a valid
     * comma-separated SQL list; an empty string would produce "IN ()" and fail the queries.
     */
    private String orgao;
    /**
     * True opens the report in a viewer; false prints it at once with no print dialog.
     */
    private Boolean ver_tela = true;
    /**
     * Running asset total, increased by Banco, Realizavel, Permanente and ativoCompensado; it
     * starts at zero and is only ever added to, so one instance should build one report.
     */
    private double total_ativo = 0;
    /**
     * Running liability total, increased by the three passivo methods and then by the equity
     * variation in exibirRelatorio before the two totals are compared.
     */
    private double total_passivo = 0;
    private int modelo;

    /**
     * Only stores the inputs and shows progress; no query runs until exibirRelatorio is called.
     */
    public RptBalanceteXIV(Acesso a, boolean visualizar, int __mes, String __orgao, int __modelo) {
        this.acesso = a;
        this.ver_tela = visualizar;
        this.mes = __mes;
        this.orgao = __orgao;
        this.modelo = __modelo;
        this.progress = new DlgProgresso(null);
        this.progress.getLabel().setText("Preparando relatório...");
        this.progress.setMinProgress(0);
        this.progress.setVisible(true);
        // Forces the dialog to paint at once, so the label shows before the caller goes on to the
        // blocking queries.
        this.progress.update(this.progress.getGraphics());
    }

    /**
     * Gathers every report parameter, then fills and shows or prints the report. The section
     * methods must run before the balance block, because it reads the totals they build; Banco
     * must run before the variation is stored, because it resets d30 to zero.
     */
    public void exibirRelatorio() {
        InputStream gif_data = null;
        String cidade = null;
        String estado = null;
        String setor = null;
        String nome_orgao = null;
        // Header data comes from the logged-in organ, Global.Orgao.id, not from the orgao list
        // passed to the constructor.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO"
                + " FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If no row comes back, the getString calls throw and are caught, so name, city, state
            // and crest bytes stay null and reach the report as nulls.
            qry.next();
            nome_orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        // The crest image is built and the "logo" key is set only when the column held bytes; with
        // no crest the template sees no "logo" key at all.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text is the user name, a dash, and today's date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // Raw map from String keys to mixed values (String, Double, Image), passed to
        // JasperFillManager as the report parameters.
        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", nome_orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);

        // Month 0 labels the report as the exercise opening; any other month gives "REFERÊNCIA - "
        // plus the month name from Util.getNomeMes, a backslash and the year.
        if (mes == 0) {
            parametros.put("exercicio", "ABERTURA DO EXERCÍCIO - " + String.valueOf(Global.exercicio));
        } else {
            parametros.put("exercicio", "REFERÊNCIA - " + Util.getNomeMes((byte) mes) + "\\" + String.valueOf(Global.exercicio));
        }

        // Set for every month, including 0, whatever Util.getNomeMes returns for that value.
        parametros.put("mes", Util.getNomeMes((byte) mes));

        // Obtem nomes dos orgãos 
        sql = "SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO WHERE ID_ORGAO IN (" + orgao + ") order by 1";
        // Organ names for the selected list, ordered by id, become one line each: the id masked
        // with "##.##.##", then " - " and the name, each line ending in a newline.
        qry = acesso.getQuery(sql);
        String nome_do_orgao = "";
        try {
            while (qry.next()) {
                // String concatenation in the loop is fine here, since the list holds only the
                // selected organs; on a query failure the text built so far is kept.
                nome_do_orgao += Util.mascarar("##.##.##", qry.getString(1)) + " - " + qry.getString(2) + "\n";
            }
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        parametros.put("nome_orgao", nome_do_orgao);

        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        String assinal, cargo_assinal;
        String assina2, cargo_assina2;
        String assina3, cargo_assina3;

        //Obtem Assinaturas        
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3"
                + " FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        // The three signature names and titles come from the current exercise row and pass
        // unchanged into the six signature keys.
        Query qry_as = acesso.newQuery(sql);

        qry_as.next();
        assinal = qry_as.getString("ASSINATURA1");
        cargo_assinal = qry_as.getString("CARGO_ASSINA1");

        assina2 = qry_as.getString("ASSINATURA2");
        cargo_assina2 = qry_as.getString("CARGO_ASSINA2");

        assina3 = qry_as.getString("ASSINATURA3");
        cargo_assina3 = qry_as.getString("CARGO_ASSINA3");

        parametros.put("assinatura1", assinal);
        parametros.put("cargo_assina1", cargo_assinal);
        parametros.put("assinatura2", assina2);
        parametros.put("cargo_assina2", cargo_assina2);
        parametros.put("assinatura3", assina3);
        parametros.put("cargo_assina3", cargo_assina3);

        //Carrega as sessoes do Balancete
        Banco(parametros);
        Realizavel(parametros);
        Permanente(parametros);
        ativoCompensado(parametros);
        passivoFinanceiro(parametros);
        passivoPermanente(parametros);
        passivoCompensado(parametros);

        double vl_variacao = 0;

        // These defaults make sure the keys exist as numbers even when the branch below does not
        // set them. c29 is overwritten only on a deficit.
        parametros.put("h33", 0.00);
        parametros.put("c29", 0.00);

        parametros.put("d36", 0.00);
        parametros.put("d37", 0.00);
        // Both branches run the same opening query on account 241100000 at MES = 0. Only the
        // monthly branch also adds the variation to total_passivo and sets the balancing keys h34,
        // d37, ativo and passivo.
        if (mes == 0) {
            sql = "select sum(R.VL_DEBITO) AS VL_DEBITO, SUM(R.VL_CREDITO) AS VL_CREDITO from CONTABIL_RAZAO R \n"
                    + "inner join CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO \n"
                    + "where R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + orgao + ")"
                    + "\nand P.ID_PLANO = '241100000' and R.MES = 0 ";
            Query qry_ab = acesso.newQuery(sql);

            if (qry_ab.next()) {
                // variação do patrimônio 
                vl_variacao = qry_ab.getDouble("VL_CREDITO") - qry_ab.getDouble("VL_DEBITO");

                // Variation is credit minus debit. Example: credit 1000 and debit 400 give 600,
                // stored in d30. Credit 400 and debit 1000 give -600, stored as 600 in c29.
                // Exactly 0 goes to c29 as 0.
                if (vl_variacao > 0) {                    
                    parametros.put("d30", vl_variacao); //superavit
                } else {                    
                    parametros.put("c29", vl_variacao * -1); //déficit
                }
            }

        } else {
            sql = "SELECT SUM(R.VL_DEBITO) AS VL_DEBITO, SUM(R.VL_CREDITO) AS VL_CREDITO FROM CONTABIL_RAZAO R \n"
                    + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO \n"
                    + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.ID_ORGAO IN (" + orgao + ")"
                    + "\nAND P.ID_PLANO = '241100000' AND R.MES = 0";
            Query qry_ab = acesso.newQuery(sql);
            if (qry_ab.next()) {
                // variação do patrimônio 
                vl_variacao = qry_ab.getDouble("VL_CREDITO") - qry_ab.getDouble("VL_DEBITO");

                if (vl_variacao > 0) {
                    parametros.put("d30", vl_variacao); //superavit
                } else {
                    parametros.put("c29", vl_variacao * -1); //déficit
                }

                // A deficit makes the variation negative, so it lowers total_passivo before the
                // comparison.
                total_passivo += vl_variacao;

                // Example: ativo 5000 and passivo 4200 set h34 = 800, ativo = 0 and passivo =
                // 4200. Ativo 4000 and passivo 4500 set d37 = 500, ativo = 4000 and passivo = 0.
                // Equal totals take the else branch with d37 = 0.
                if (total_ativo > total_passivo) {
                    parametros.put("h34", total_ativo - total_passivo);
                    parametros.put("ativo", 0.00);
                    parametros.put("passivo", total_passivo);
                } else {
                    parametros.put("d37", total_passivo - total_ativo);
                    parametros.put("ativo", total_ativo);
                    parametros.put("passivo", 0.00);
                }
            }
        }
        sql = "select ID_EXERCICIO from EXERCICIO where ID_EXERCICIO = " + Global.exercicio;

        JasperPrint impressao = null; //Impressao
        // The data source is a one-row query on EXERCICIO, so the detail section is filled once;
        // every figure reaches the template through parametros.
        qry = acesso.getQuery(sql);

        try {
            JRResultSetDataSource jrRS = new JRResultSetDataSource(qry);
            String relatorio1 = "/rpt/balancete_anexoXIV.jasper";

            // The compiled template is read from the classpath; fillReport throws if the stream is
            // missing, and that lands in the catch below.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream(relatorio1), parametros, jrRS);

            if (ver_tela) {
                // The false argument keeps the whole application running when the viewer window is
                // closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // The progress dialog is hidden before printing, because printReport with false
                // sends the job straight to the default printer with no dialog.
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        // Reached after both success and failure, since the catch above swallows the exception.
        progress.dispose();
    }

    /**
     * Cash (c12), bank (c13) and financial applications (c14) are each computed as the MES = 0
     * debit sum plus the net debit minus credit of months 1 to mes. It also zeroes d14 and d30,
     * which passivoFinanceiro and the variation block may overwrite later. Only c12 + c13 + c14
     * are added to total_ativo.
     */
    public void Banco(Map param) {
        param.put("c12", 0.00);
        param.put("c13", 0.00);
        param.put("c14", 0.00);
        param.put("d14", 0.00);
        param.put("d30", 0.00);

        // The filter leaves out MES 0, because the opening balance is read separately. With mes =
        // 0 it matches no rows ("MES <> 0 and MES <= 0"), so only the opening sums remain.
        String where = "";
        String sql_where;

        //Criar clausula para busca dos valores.
        where = "\nwhere r.ID_EXERCICIO = " + Global.exercicio + " and r.MES <> 0 and r.MES <= " + mes + "\n"
                + "and r.ID_ORGAO IN (" + orgao + ")";

        //Caixa(1) = soma(+) entradas(d) - soma(-) saídas(c)
        //Selecionar a soma da conta (debito)(caixa)(1.1.1.1.1.00)(With out mes[MES = 0])
        String sql = "select sum(r.VL_DEBITO) as TOTAL\n"
                + "from CONTABIL_RAZAO r\n"
                + "inner join CONTABIL_PLANO_CONTA P on P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "where R.ID_EXERCICIO = " + Global.exercicio + " and R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nand substring(P.ID_PLANO from 1 for 7) IN ('1111100')";

        // Example for c12: an opening debit of 1000, plus movements of debit 300 and credit 200,
        // gives 100 + 1000 = 1100.
        Query qry = acesso.newQuery(sql);
        qry.next();
        double saldo_cx_anterior = qry.getDouble("TOTAL");

        //Selecionar a soma de todas as contas caixa (1.1.1.1.1.00)
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        // Accounts are matched on the first seven characters of ID_PLANO, so every sub-account
        // under that prefix counts.
        sql_where = sql + where + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111100')";

        System.out.println(sql_where);

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c12", qry.getDouble("TOTAL") + saldo_cx_anterior);
        }

        //Selecionar a soma da conta (debito)(Aplicações)(1.1.1.1.3.07, 1.1.1.1.3.08 e 1.1.1.1.3.99)(With out mes[MES = 0])
        sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";
        // The opening balance for applications uses the same three prefixes as the movement query
        // just below.
        qry = acesso.newQuery(sql);
        qry.next();
        double saldo_aplicacao = qry.getDouble("TOTAL");

        //Selecionar a soma das contas de aplicaçoes (1.1.1.1.3.07, 1.1.1.1.3.08 e 1.1.1.1.3.99)
        sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        // The c14 value is put only if a row comes back; otherwise the zero set at the top stays,
        // which the final sum relies on.
        sql_where = sql + where + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111307', '1111308', '1111399')";

        System.out.println(sql_where);

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c14", qry.getDouble("TOTAL") + saldo_aplicacao);
        }

        //Banco(2) = saldo das contas banco (1.1.1.1.2.01 e 1.1.1.1.2.99) somado à abertura (MES = 0)
        double saldo_banco = 0;
        // This reuses sql, which still holds the net-movement text assigned for applications, so
        // that text must not be changed between the two uses.
        sql_where = sql + where + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";

        qry = acesso.newQuery(sql_where);
        qry.next();
        saldo_banco = qry.getDouble("TOTAL");

        sql = "SELECT SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO\n"
                + "WHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES = 0 AND R.ID_ORGAO IN (" + orgao + ")"
                + "\nAND substring(P.ID_PLANO from 1 for 7) IN ('1111201', '1111299')";

        // Opening debit sum of the bank prefixes; it is added to the net movement for c13.
        qry = acesso.newQuery(sql);
        qry.next();
        double saldo_anterior = qry.getDouble("TOTAL");

        param.put("c13", saldo_anterior + saldo_banco);
        // The casts work because every value was auto-boxed from a double, and the three keys were
        // put at the top, so get never returns null here.
        total_ativo += (Double) param.get("c12") + (Double) param.get("c13") + (Double) param.get("c14");
    }

    /**
     * Four figures (c15 to c18), each a net debit minus credit. Unlike Banco, the filter keeps MES
     * 0, so opening rows are counted directly with months up to mes.
     */
    public void Realizavel(Map param) {
        param.put("c15", 0.00);
        param.put("c16", 0.00);
        param.put("c17", 0.00);
        param.put("c18", 0.00);

        String where = "";
        String sql_where;

        // Collects this section's sum so that it can be added to total_ativo once at the end.
        double soma_ativo = 0;

        //Criar clausula para busca dos valores.
        where = "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES <= " + mes + "\n"
                + "AND R.ID_ORGAO IN (" + orgao + ")";

        //Investimente(15) soma (+)entrada(d) - soma (-) saída(c)
        //Selecionar a soma da conta (debito && credito)(Investimentos - Aplicações Financeiras de Valores Recuperáveis)(1.1.2.1.9.01)
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        // Example: debits of 700 (opening included) and credits of 250 give c15 = 450.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121901'";

        Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c15", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Investimente(16) soma (+)entrada(d) - soma (-) saída(c)
        //Selecionar a soma da conta (debito && credito)(Investimentos - Participações Permanentes)(1.1.2.1.9.02)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('1121902')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c16", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Investimente(17) soma (+)entrada(d) - soma (-) saída(c)
        //Selecionar a soma da conta (debito && credito)(Investimentos - Investimentos imobiliarios)(1.1.2.1.9.03)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '1121903'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c17", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Demais contas 1.1.2 (18)
        sql_where = sql + where
                + "\nand substring(P.ID_PLANO from 1 FOR 3) = '112' "
                + "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('1121901', '1121902', '1121903')";

        // The remainder bucket takes prefix 112 minus the three seven-digit codes above, so no row
        // is counted twice in this section.
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c18", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }
        total_ativo += soma_ativo;
    }

    /**
     * Ten figures, c19 to c28, each a net debit minus credit up to mes with opening rows included.
     * Prefix lengths vary between three and five characters, so the exclusion lists in the last
     * query must stay in step with the buckets above.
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
        String sql_where;

        double soma_ativo = 0;

        //Criar clausula para busca dos valores.
        where = "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES <= " + mes + "\n"
                + "AND R.ID_ORGAO IN (" + orgao + ")";

        //Investimente(18) soma (+)entrada(d) - soma (-) saída(c)
        //Selecionar a soma da conta (debito && credito)(1.4.2.1.1)
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        // Five-character prefixes match every account whose ID_PLANO starts with those digits.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) = '14211'";

        Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c19", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Investimente(19) soma (+)entrada(d) - soma (-) saída(c)
        //Selecionar a soma da conta (debito && credito)(1.4.2.1.2)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('14212')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c20", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Investimentos (20)
        sql_where = sql + where
                + "\nand substring(P.ID_PLANO from 1 FOR 3) = '142' "
                + "\nand substring(P.ID_PLANO from 1 FOR 5) not in ('14211', '14212')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c21", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Bens móveis,bens móveis/imóveis (22)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('11318', '11314')";

        // This bucket goes to c23, while 14111 fills c22 further down; the query order does not
        // change any result, since each query only adds to soma_ativo.
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c23", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Bens móveis/imóveis (23)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('12211')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c24", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Depreciação acumulada e exaustão acumulada (24)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('12250', '11320')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c25", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Bens intangíveis (25)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) in ('115')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c26", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Depreciação acumulada (26)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 3) in ('116')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c27", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Bens imóveis(21)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('14111')";

        // Stored in c22 although it runs after c27; only the key decides where the template shows
        // it.
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c22", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        // Demais bens permanentes
        sql_where = sql + where
                + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('113','114','121','122') "
                + "\nand substring(P.ID_PLANO from 1 FOR 5) not in ('11314', '11318', '11320', '12211', '12250', '14111')"
                + "\nand substring(P.ID_PLANO from 1 FOR 3) not in ('115', '116')";

        // The remainder is prefixes 113, 114, 121 and 122 minus the five-character codes already
        // reported, so those rows are not added twice.
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c28", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }
        // The whole section, remainder included, joins the running asset total.
        total_ativo += soma_ativo;
    }

    /**
     * Five asset-side figures (c30 to c34), one for each four-character prefix 1991, 1995, 1996,
     * 1997 and 1999, each a net debit minus credit up to mes.
     */
    public void ativoCompensado(Map param) {
        param.put("c30", 0.00);
        param.put("c31", 0.00);
        param.put("c32", 0.00);
        param.put("c33", 0.00);
        param.put("c34", 0.00);

        String where = "";
        String sql_where;

        double soma_ativo = 0;

        //Criar clausula para busca dos valores.
        where = "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES <= " + mes + "\n"
                + "AND R.ID_ORGAO IN (" + orgao + ")";

        //Conta ativo compensado(27) soma (+)entrada(d) - soma (-) saída(c)
        //Selecionar a soma da conta (debito && credito)(Créditos empenhados e a liquidar)(1.9.9.1.0.00.00)
        String sql = "SELECT SUM(R.VL_DEBITO) - SUM(R.VL_CREDITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        // Any account starting with 1991 falls into c30; each prefix is distinct, so the five
        // buckets do not overlap.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1991'";

        Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c30", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Conta ativo compensado soma (+)entrada(d) - soma (-) saída(c)
        //Selecionar a soma da conta (debito && credito)(créditos inscritos em restos a pagar não-processados)(1.9.9.5.0.00.00)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('1995')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c31", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Conta ativo compensado soma (+)entrada(d) - soma (-) saída(c)
        //Selecionar a soma da conta (debito && credito)(créditos disponíveis)(1.9.9.6.0.00.00)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1996'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c32", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Conta ativo compensado (1.9.9.7)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1997'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c33", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Conta ativo compensado (1.9.9.9)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '1999'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("c34", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }
        // The section sum joins total_ativo, which feeds the comparison in exibirRelatorio.
        total_ativo += soma_ativo;
    }

    /**
     * Liability figures computed as credit minus debit up to mes, opening included. Of the ten
     * keys it puts, only d12 to d18 are zeroed first; d19, d20 and d38 are put only when a row
     * comes back. d14 overwrites the zero that Banco set.
     */
    public void passivoFinanceiro(Map param) {
        param.put("d12", 0.00);
        param.put("d13", 0.00);
        param.put("d14", 0.00);
        param.put("d15", 0.00);
        param.put("d16", 0.00);
        param.put("d17", 0.00);
        param.put("d18", 0.00);

        String where = "";
        String sql_where;

        // Despite its name, this sum collects liability figures and is added to total_passivo.
        double soma_ativo = 0;

        //Criar clausula para busca dos valores.
        where = "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES <= " + mes + "\n"
                + "AND R.ID_ORGAO IN (" + orgao + ")";

        //Passivo financeiro soma (+)credito(c) - soma (-)debito(d)
        //Selecionar a soma das contas (2.1.2.1.6.02.01 e 2.1.2.1.6.02.03)
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        // Example: credits of 800 and debits of 300 give d12 = 500, the reverse sign of the asset
        // sections.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('212160201', '212160203')";

        Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d12", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.1.2.1.6.02.02)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 9) in ('212160202')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d13", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma das contas (2.1.2.2.1 e 2.1.4.9.0)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 5) in ('21221', '21490')";

        // Result goes to key d38, not to the next key in the run.
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d38", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.1.1.1.1.01)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111101'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d14", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.1.1.1.1.02)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111102'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d15", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.1.1.1.1.15)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111115'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d16", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.1.1.1.1.16)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111116'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d17", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.1.1.1.1.17)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111117'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d18", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.1.1.1.1.18)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2111118'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d19", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }
        
        //Demais contas 2.1.1
        sql_where = sql + where
                + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('211') "
                + "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('2111101','2111102','2111115','2111116', '2111117', '2111118')";

        // The remainder of prefix 211 leaves out the six seven-digit codes reported above, so they
        // are not counted twice.
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d20", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }
        // The section sum is added to the liability total before passivoPermanente and
        // passivoCompensado add theirs.
        total_passivo += soma_ativo;
    }

    /**
     * Nine liability figures (d21 to d29), each credit minus debit up to mes, opening included;
     * the last one is the remainder of prefix 222.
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
        String sql_where;

        double soma_ativo = 0;

        //Criar clausula para busca dos valores.
        where = "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES <= " + mes + "\n"
                + "AND R.ID_ORGAO IN (" + orgao + ")";

        // passivo permanente soma (+)credito(c) - soma (-)debito(d)
        //Selecionar a soma da conta (passivo permanente)(2222100)
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        // Seven-character prefixes pick out single account groups; every code used here also
        // appears in the remainder's exclusion list.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2222100'";

        Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d21", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (passivo permanente)(2222200)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) in ('2222200')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d22", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (passivo permanente)(2224401)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224401'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d23", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (passivo permanente)(2224403)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224403'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d24", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (passivo permanente)(2224404)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224404'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d25", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (passivo permanente)(2224405)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224405'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d26", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (passivo permanente)(2224701)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224701'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d27", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (passivo permanente)(2224702)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 7) = '2224702'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d28", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //demais passivos permanentes
        sql_where = sql + where
                + "\nand substring(P.ID_PLANO from 1 FOR 3) in ('222') "
                + "\nand substring(P.ID_PLANO from 1 FOR 7) not in ('2222100','2222200','2224401','2224403', '2224404', '2224405', '2224701', '2224702')";

        // The exclusion list must list every seven-digit code queried above, or those rows would
        // be counted a second time in d29.
        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d29", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }
        // Adds the section to total_passivo, which the equity variation later adjusts.
        total_passivo += soma_ativo;
    }

    /**
     * Five liability-side figures (d31 to d35) for prefixes 2991, 2995, 2996, 2997 and 2999, each
     * credit minus debit up to mes.
     */
    public void passivoCompensado(Map param) {
        param.put("d31", 0.00);
        param.put("d32", 0.00);
        param.put("d33", 0.00);
        param.put("d34", 0.00);
        param.put("d35", 0.00);

        String where = "";
        String sql_where;

        double soma_ativo = 0;

        //Criar clausula para busca dos valores.
        where = "\nWHERE R.ID_EXERCICIO = " + Global.exercicio + " AND R.MES <= " + mes + "\n"
                + "AND R.ID_ORGAO IN (" + orgao + ")";

        //Conta passivo compensado soma (+)credito(c) - soma (-)debito(d)
        //Selecionar a soma da conta (2.9.9.1.0.00.00)
        String sql = "SELECT SUM(R.VL_CREDITO) - SUM(R.VL_DEBITO) AS TOTAL\n"
                + "FROM CONTABIL_RAZAO R\n"
                + "INNER JOIN CONTABIL_PLANO_CONTA P ON P.ID_REGPLANO = R.ID_REGPLANO";

        // Each four-character prefix is distinct, so a row lands in at most one bucket.
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2991'";

        Query qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d31", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.9.9.5.0.00.00)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) in ('2995')";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d32", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.9.9.6.0.00.00)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2996'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d33", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.9.9.7)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2997'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d34", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }

        //Selecionar a soma da conta (2.9.9.9)
        sql_where = sql + where + "\nAND SUBSTRING(P.ID_PLANO FROM 1 FOR 4) = '2999'";

        qry = acesso.newQuery(sql_where);
        if (qry.next()) {
            param.put("d35", qry.getDouble("TOTAL"));
            soma_ativo = soma_ativo + qry.getDouble("TOTAL");
        }
        // Last contribution to total_passivo before exibirRelatorio adds the variation and
        // compares the two totals.
        total_passivo += soma_ativo;
    }
}
