/*
 * Builds and shows or prints a budget expense report. The report has one line per pair of function
 * and subfunction, for the organs listed in `where`, covering January through month `bim2` of
 * `Global.exercicio`. The constructor stores the period and filter and opens a progress dialog.
 * `exibirRelatorio` first calls `getRelatorio`, which runs one query for the pairs and then, for
 * each row, eight summing queries: initial budget, credits, commitments and liquidations, once at
 * function level and once at subfunction level. It then reads header and signature data, fills a
 * compiled Jasper template with the `Tabela` beans, and disposes the dialog. `setPublica` and
 * `setVlPublicacao` change the template and footer only if they are called before
 * `exibirRelatorio`.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Each instance is meant for a single run, because the progress dialog is created in the
 * constructor and disposed at the end of `exibirRelatorio`.
 */
public class RptREO_AnexoII {

    /**
     * Opened by the constructor, given its maximum by `getRelatorio` from the row count, advanced
     * once per row, and disposed after the report is shown, printed or fails inside the fill step.
     */
    private DlgProgresso progress;
    private Acesso acesso;
    private String titulo = "";
    private String cmd = "";
    private String ano, mes;
    /**
     * First month of the range, used only by the query methods when their `bim` flag is true, to
     * restrict sums to months `bim1` through `bim2`.
     */
    private int bim1;
    /**
     * Last month of the range; every cumulative filter keeps rows whose month is at most this
     * value, so 4 yields January through April.
     */
    private int bim2;
    /**
     * Compared by exact string equality against six labels such as "1º BIMESTRE"; any other text
     * leaves the period title empty.
     */
    private String bimestre;
    /**
     * Inserted verbatim inside `IN (...)` by every query, so it must already be a valid SQL list
     * of organ ids.
     */
    private String where;
    /**
     * True opens a viewer window; false hides the progress dialog and sends the report straight to
     * the printer.
     */
    private Boolean ver_tela = true;
    /**
     * When true, `exibirRelatorio` picks the publication template and adds the `vlPublicacao`
     * footer parameter.
     */
    private boolean publica;
    /**
     * Concatenated as-is after "R$ " in the publication footer, so any formatting must already be
     * applied by the caller.
     */
    private String vlPublicacao;

    /**
     * The queries run later read `bim1`, `bim2` and `condicao` from the fields, so the values
     * given here fix the report's period and organ set.
     */
    public RptREO_AnexoII(Acesso a, Boolean visualizar, int bim, int bim1, int bim2, String bimestre, String condicao) {
        acesso = a;
        ver_tela = visualizar;
        mes = mes;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.bimestre = bimestre;
        this.where = condicao;
        // The dialog is created with no owner and made visible before any query runs, so the user
        // sees it during the whole `getRelatorio` loop.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once; without this the label could stay blank while the calling
        // thread is busy with the queries that follow.
        progress.update(progress.getGraphics());
    }

    /**
     * Data rows are gathered first so the progress bar tracks the slow per-row queries; header
     * lookups, template fill and display come afterwards.
     */
    public void exibirRelatorio() {


        String cidade = null, secretaria = null, setor = null, estado = null, orgao = null,
                nome_bim = "";
        // Every `Tabela` in this list becomes one detail row; the bean data source reads its
        // getters by property name.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // Obtendo dados sobre o órgão
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO "
                + "FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        // Reads the header data of the current organ from `Global.Orgao.id`, independently of the
        // organ list in `where`.
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If no row comes back the following reads throw; the catch prints the error and
            // leaves the header values null and the crest bytes null.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            try {
                // Closed in `finally` so the result set is released whether or not the reads
                // succeeded.
                qry.close();
            } catch (Exception e) {
                System.out.println("Falha ao fechar consulta do orgao. " + e);
            }
        }
        ImageIcon brasao = new ImageIcon();
        // The crest is decoded only when bytes were found; otherwise the empty icon is passed, so
        // the template must cope with a missing logo.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
// Infomacoes do relatório
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // Every label maps to a period running from January to the bimester's last month; for
        // example "3º BIMESTRE" gives "PERÍODO: JANEIRO A JUNHO " plus the exercise plus
        // "/BIMESTRE MAIO-JUNHO".
        if (this.bimestre.equals("1º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A FEVEREIRO " + Global.exercicio + "/BIMESTRE JANEIRO-FEVEREIRO";
        } else if (this.bimestre.equals("2º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A ABRIL " + Global.exercicio + "/BIMESTRE MARÇO-ABRIL";
        } else if (this.bimestre.equals("3º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A JUNHO " + Global.exercicio + "/BIMESTRE MAIO-JUNHO";
        } else if (this.bimestre.equals("4º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A AGOSTO " + Global.exercicio + "/BIMESTRE JULHO-AGOSTO";
        } else if (this.bimestre.equals("5º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A OUTUBRO " + Global.exercicio + "/BIMESTRE SETEMBRO-OUTUBRO";
        } else if (this.bimestre.equals("6º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A DEZEMBRO " + Global.exercicio + "/BIMESTRE NOVEMBRO-DEZEMBRO";
        }

        // Keys must match the parameter names declared in both templates; the "orgao" key carries
        // the city value read above.
        Map parametros = new HashMap();
        parametros.put("orgao", cidade);
        parametros.put("titulo", nome_bim);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));

        // Reads the three signature blocks and the internal-control block from the row of the
        // current exercise.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, "
                + "ASSINATURA3, CARGO_ASSINA3, CONTROLE, CARGO_CONTROLE "
                + " FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        EddyDataSource.Query qry_as = acesso.newQuery(sql);
        // The result of `next` is not checked, so these reads depend on an `EXERCICIO` row
        // existing for `Global.exercicio`.
        qry_as.next();
        String assinal = qry_as.getString("ASSINATURA1");
        String cargo_assinal = qry_as.getString("CARGO_ASSINA1");
        String assina2 = qry_as.getString("ASSINATURA2");
        String cargo_assina2 = qry_as.getString("CARGO_ASSINA2");
        String assina3 = qry_as.getString("ASSINATURA3");
        String cargo_assina3 = qry_as.getString("CARGO_ASSINA3");
        String conInterno = qry_as.getString("CONTROLE");
        String cargo_conInterno = qry_as.getString("CARGO_CONTROLE");

        // The same signature parameters go to either template, so both must declare these eight
        // names.
        parametros.put("nomePrefeito", assinal);
        parametros.put("cargoPrefeito", cargo_assinal);
        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);
        parametros.put("nomeContador", assina3);
        parametros.put("cargoContador", cargo_assina3);
        parametros.put("nomeControleInterno", conInterno);
        parametros.put("cargoControleInterno", cargo_conInterno);

        // Only in publication mode: the footer joins organ name, cost text and the `PUBLICA_REO`
        // description, e.g. "Publicação X. Custo: R$ 150,00 " followed by that description.
        if (publica) {
            parametros.put("vlPublicacao", "Publicação " + Global.Orgao.nome + ". Custo: R$ " + this.vlPublicacao + " " + getDescricaoCusto());
        }
        JasperPrint impressao = null;
        try {
            InputStream input;

            // The template is chosen by `publica`; both are loaded from the classpath root folder
            // `rpt`.
            if (publica) {
                input = getClass().getResourceAsStream("/rpt/anexoII_publica.jasper");
            } else {
                input = getClass().getResourceAsStream("/rpt/REO_anexoII.jasper");
            }

            // Filling walks the bean list once per row; the stream is closed in `finally` even
            // when filling throws, and the null check covers a template that is not found.
            try {
                impressao = JasperFillManager.fillReport(input, parametros, ds);
            } finally {
                if (input != null) {
                    input.close();
                }
            }
            // Passing false to `JasperViewer` keeps closing the viewer from ending the
            // application; the progress dialog stays up until `dispose` below.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                // Prints without a print dialog, to the default printer.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    /**
     * Returns one `Tabela` per distinct function/subfunction pair found on the expense forms of
     * the selected organs and exercise, ordered by function code and then subfunction code. Each
     * row costs eight further queries, four per level.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        // Columns: 1 "function code + name", 2 function record id, 3 function code, 4
        // "function.subfunction code + name", 5 subfunction record id. The subfunction's
        // `ID_PARENTE` links it to its function, e.g. 10 and 301 give "10.301 ...".
        String sql = "SELECT DISTINCT F.ID_FUNCAO||' '||F.NOME, F.ID_REGFUNCAO, F.ID_FUNCAO, "
                + "F.ID_FUNCAO||'.'||S.ID_FUNCAO||' '||S.NOME, S.ID_REGFUNCAO\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "WHERE FH.ID_ORGAO IN (" + where + ") AND FH.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "ORDER BY F.ID_FUNCAO, S.ID_FUNCAO";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // The row count becomes the progress maximum; since progress is set before the row is
        // processed, the bar shows `registro - 1` on the last row.
        int registro = qry.getRowCount();
        progress.setMaxProgress(registro);
        int i = 0;
        while (qry.next()) {
            Tabela tab = new Tabela();
            progress.setProgress(i);

            tab.setFuncao(Util.toUpperFirstCase(qry.getString(1)));
            tab.setSubfuncao(Util.toUpperFirstCase(qry.getString(4)));

            // Function-level figures use column 2 with alias "F", so they sum every subfunction
            // under that function; all rows of the same function therefore repeat identical
            // function totals.
            double vl_orcada = getOrcada(qry.getString(2), "F");
            tab.setInicial(vl_orcada);

            // The `false` flag makes every function-level sum cumulative from January to `bim2`,
            // not limited to the bimester.
            double vl_movimento = getMovimento(qry.getString(2), false, "F");
            tab.setTotale(vl_movimento);

            // Updated budget is the initial budget plus credits; e.g. 1000.00 initial plus 200.00
            // credits gives 1200.00.
            double vl_atualizada = vl_movimento + vl_orcada;
            tab.setAtualizada(vl_atualizada);

            double vl_empenho2 = getEmpenhado(qry.getString(2), false, "F");
            tab.setEmpenho2(vl_empenho2);

            double vl_liquidada = getLiquidacao(qry.getString(2), false, "F");
            tab.setLiquidada2(vl_liquidada);

            // The balance is the updated budget minus liquidations, not minus commitments; with
            // 1200.00 updated and 700.00 liquidated it is 500.00.
            tab.setSaldo(vl_atualizada - vl_liquidada);

            // Subfunction-level figures repeat the same four sums with column 5 and alias "S", so
            // they cover only that subfunction's forms.
            vl_orcada = getOrcada(qry.getString(5), "S");
            tab.setDotacao(vl_orcada);

            double vl_movi = getMovimento(qry.getString(5), false, "S");
            tab.setTotal1e(vl_movi);

            double vl_atualizar = vl_movi + vl_orcada;
            tab.setDotacao_atual(vl_atualizar);

            vl_empenho2 = getEmpenhado(qry.getString(5), false, "S");
            tab.setEmp2(vl_empenho2);

            double vl_liquida1 = getLiquidacao(qry.getString(5), false, "S");
            tab.setLiquida2(vl_liquida1);

            // Same rule as the function balance: e.g. 300.00 updated minus 120.00 liquidated gives
            // 180.00.
            tab.setSaldo1(vl_atualizar - vl_liquida1);

            lista.add(tab);
            i++;
        }
        return lista;
    }

    /**
     * Sums commitment values of types 'EMO' and 'EOA' for one function or subfunction. `alias`
     * must be "F" or "S" to pick the level filtered by `id_regfuncao`, and `bim` picks months
     * `bim1`..`bim2` instead of January..`bim2`. Dates are filtered only by month, so the exercise
     * filter alone keeps other years out.
     */
    public double getEmpenhado(String id_regfuncao, boolean bim, String alias) {
        String condicao = "";
        String sql_intra = "";
        // The id is quoted by `Util.quotarStr`; the alias is concatenated raw, so it must be a
        // table alias present in the query below.
        condicao = "\nAND " + alias + ".ID_REGFUNCAO = " + Util.quotarStr(id_regfuncao);
        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM E.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM E.DATA) <= " + bim2;
        }
        // `sql_intra` sits right after WHERE, so any text placed in it would need a trailing "AND"
        // to keep the statement valid.
        String sql = "SELECT SUM(E.VALOR)\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "left JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND E.ID_ORGAO IN (" + where + ")\n"
                + "AND E.TIPO_DESPESA IN ('EMO', 'EOA')" + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // A missing row gives 0.0; otherwise the single SUM value is returned.
        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Sums liquidation values linked to commitments of types 'EMO', 'EOA', 'SEO' and 'SOA'. The
     * month filter applies to the liquidation date, not the commitment date, so a commitment from
     * March liquidated in May falls in May.
     */
    public double getLiquidacao(String id_regfuncao, boolean bim, String alias) {
        String condicao = "";
        String sql_intra = "";
        condicao = "\nAND " + alias + ".ID_REGFUNCAO = " + Util.quotarStr(id_regfuncao);
        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "left JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND E.ID_ORGAO IN (" + where + ")\n"
                + "AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Whole-organ liquidations up to `bim2`, with no function joins, so forms without a function
     * are counted too; only the cumulative range is available.
     */
    public double getTotalLiquidacao() {
        String condicao = "";
        String sql_intra = "";
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "left JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND E.ID_ORGAO IN (" + where + ")\n"
                + "AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Initial budget: the sum of `VL_ORCADA` over forms of type 'O' for the function or
     * subfunction. It takes no month filter because the budgeted amount does not depend on the
     * period.
     */
    public double getOrcada(String id_regfuncao, String alias) {
        String condicao = "";
        String sql_intra = "";
        condicao = "\nAND " + alias + ".ID_REGFUNCAO = " + Util.quotarStr(id_regfuncao);
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH  \n"
                + "left JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + " FH.TIPO_FICHA IN ('O')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")\n"
                + "AND FH.ID_EXERCICIO = " + Global.exercicio + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Sums credit amounts on forms of types 'O', 'S', 'E' and 'X', filtered by credit month. The
     * exercise is taken from the credit row rather than the form, and the join also requires the
     * form to belong to that exercise.
     */
    public double getMovimento(String id_regfuncao, boolean bim, String alias) {
        String condicao = "";
        String sql_intra = "";
        condicao = "\nand " + alias + ".ID_REGFUNCAO = " + Util.quotarStr(id_regfuncao);
        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + bim2;
        }
        String sql = "SELECT SUM(CR.VALOR)\n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "left JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "WHERE " + sql_intra + " FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND FH.ID_ORGAO IN (" + where + ")\n"
                + "AND CR.ID_EXERCICIO = " + Global.exercicio + condicao;
        
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    // Método para obter saldos intra-orçamentarios
    public double getEmpenhadoIntra(boolean bim) {
        // Same sum as `getEmpenhado` but with no function filter and no function joins, giving one
        // total for all selected organs.
        String condicao = "";
        String sql_intra = "";

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM E.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM E.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(E.VALOR)\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "left JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND E.ID_ORGAO IN (" + where + ")\n"
                + "AND E.TIPO_DESPESA IN ('EMO', 'EOA')" + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);

        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Totals liquidations for all selected organs without a function filter; unlike
     * `getTotalLiquidacao` it also accepts the bimester-only range.
     */
    public double getLiquidacaoIntra(boolean bim) {
        String condicao = "";
        String sql_intra = "";

        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "left JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND E.ID_ORGAO IN (" + where + ")\n"
                + "AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Total initial budget of type 'O' forms for the selected organs; `condicao` stays empty, so
     * no further filter is appended.
     */
    public double getOrcadaIntra() {
        String condicao = "";
        String sql_intra = "";
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH  \n"
                + "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\nFH.TIPO_FICHA IN ('O')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")\n"
                + "AND FH.ID_EXERCICIO = " + Global.exercicio + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Total credits for the selected organs over the chosen month range, without a function
     * filter.
     */
    public double getMovimentoIntra(boolean bim) {
        String condicao = "";
        String sql_intra = "";
        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + bim2;
        }

        String sql = "SELECT SUM(CR.VALOR)\n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "left JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\nFH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "AND FH.ID_ORGAO IN (" + where + ")\n"
                + "AND CR.ID_EXERCICIO = " + Global.exercicio + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return qry.next() ? qry.getDouble(1) : 0.0;
    }

    /**
     * Reads the `PUBLICA_REO` text of the current exercise for the publication footer; the
     * unchecked `next` means a missing exercise row makes the read fail.
     */
    public String getDescricaoCusto() {
        String sql = "SELECT E.PUBLICA_REO AS DESCRICAO\n"
                + "FROM EXERCICIO E \n"
                + "WHERE E.ID_EXERCICIO = " + Global.exercicio;
        // Writes the statement to standard output before it is run.
        System.out.println(sql);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.next();
        return qry.getString("DESCRICAO");
    }

    /**
     * Takes effect only if called before `exibirRelatorio`, which reads the flag both for the
     * footer and for the template choice.
     */
    public void setPublica(boolean publica) {
        this.publica = publica;
    }

    /**
     * Read only when `publica` is true.
     */
    public void setVlPublicacao(String vlPublicacao) {
        this.vlPublicacao = vlPublicacao;
    }

    /**
     * Bean for one report row; `JRBeanCollectionDataSource` reads it through its getters, so each
     * property name must match a field in the templates. Only the function-level and
     * subfunction-level properties are written by `getRelatorio`; the rest keep 0.0 or null.
     */
    public class Tabela {

        /**
         * Exposed as property "intra" because JavaBeans lowercases the first letter of the getter
         * name suffix.
         */
        private String Intra;
        private String funcao;
        private String subfuncao;
        /**
         * Function-level initial budget from `getOrcada` with alias "F".
         */
        private double inicial;
        /**
         * Function-level `inicial` plus `totale`.
         */
        private double atualizada;
        private double empenho1;
        /**
         * Function-level commitments from January to `bim2`.
         */
        private double empenho2;
        private double liquidada1;
        /**
         * Function-level liquidations from January to `bim2`.
         */
        private double liquidada2;
        /**
         * `atualizada` minus `liquidada2`.
         */
        private double saldo;
        /**
         * Function-level credits from January to `bim2`.
         */
        private double totale;
        private double percentual;
        /**
         * Subfunction-level initial budget from `getOrcada` with alias "S".
         */
        private double dotacao;
        /**
         * `dotacao` plus `total1e`.
         */
        private double dotacao_atual;
        private double emp1;
        /**
         * Subfunction-level commitments from January to `bim2`.
         */
        private double emp2;
        private double liquida1;
        /**
         * Subfunction-level liquidations from January to `bim2`.
         */
        private double liquida2;
        /**
         * `dotacao_atual` minus `liquida2`.
         */
        private double saldo1;
        /**
         * Subfunction-level credits from January to `bim2`.
         */
        private double total1e;
        private double percentual1;
        /**
         * `soma1` through `soma9` are not assigned in this file, so the templates read 0.0 from
         * them unless other code calls their setters.
         */
        private double soma1;
        private double soma2;
        private double soma3;
        private double soma4;
        private double soma5;
        private double soma6;
        private double soma7;
        private double soma8;
        private double soma9;

        public String getFuncao() {
            return funcao;
        }

        public void setFuncao(String funcao) {
            this.funcao = funcao;
        }

        public double getInicial() {
            return inicial;
        }

        public void setInicial(double inicial) {
            this.inicial = inicial;
        }

        public double getAtualizada() {
            return atualizada;
        }

        public void setAtualizada(double atualizada) {
            this.atualizada = atualizada;
        }

        public double getEmpenho1() {
            return empenho1;
        }

        public void setEmpenho1(double empenho1) {
            this.empenho1 = empenho1;
        }

        public double getEmpenho2() {
            return empenho2;
        }

        public void setEmpenho2(double empenho2) {
            this.empenho2 = empenho2;
        }

        public double getLiquidada1() {
            return liquidada1;
        }

        public void setLiquidada1(double liquidada1) {
            this.liquidada1 = liquidada1;
        }

        public double getLiquidada2() {
            return liquidada2;
        }

        public void setLiquidada2(double liquidada2) {
            this.liquidada2 = liquidada2;
        }

        public double getSaldo() {
            return saldo;
        }

        public void setSaldo(double saldo) {
            this.saldo = saldo;
        }

        public double getTotale() {
            return totale;
        }

        public void setTotale(double totale) {
            this.totale = totale;
        }

        public double getPercentual() {
            return percentual;
        }

        public void setPercentual(double percentual) {
            this.percentual = percentual;
        }

        public String getSubfuncao() {
            return subfuncao;
        }

        public void setSubfuncao(String subfuncao) {
            this.subfuncao = subfuncao;
        }

        public double getDotacao() {
            return dotacao;
        }

        public void setDotacao(double dotacao) {
            this.dotacao = dotacao;
        }

        public double getDotacao_atual() {
            return dotacao_atual;
        }

        public void setDotacao_atual(double dotacao_atual) {
            this.dotacao_atual = dotacao_atual;
        }

        public double getEmp1() {
            return emp1;
        }

        public void setEmp1(double emp1) {
            this.emp1 = emp1;
        }

        public double getEmp2() {
            return emp2;
        }

        public void setEmp2(double emp2) {
            this.emp2 = emp2;
        }

        public double getLiquida1() {
            return liquida1;
        }

        public void setLiquida1(double liquida1) {
            this.liquida1 = liquida1;
        }

        public double getLiquida2() {
            return liquida2;
        }

        public void setLiquida2(double liquida2) {
            this.liquida2 = liquida2;
        }

        public double getSaldo1() {
            return saldo1;
        }

        public void setSaldo1(double saldo1) {
            this.saldo1 = saldo1;
        }

        public double getTotal1e() {
            return total1e;
        }

        public void setTotal1e(double total1e) {
            this.total1e = total1e;
        }

        public double getPercentual1() {
            return percentual1;
        }

        public void setPercentual1(double percentual1) {
            this.percentual1 = percentual1;
        }

        /**
         * The template field for this value must be named "intra", not "Intra", to match this
         * getter.
         */
        public String getIntra() {
            return Intra;
        }

        public void setIntra(String Intra) {
            this.Intra = Intra;
        }

        public double getSoma1() {
            return soma1;
        }

        public void setSoma1(double soma1) {
            this.soma1 = soma1;
        }

        public double getSoma2() {
            return soma2;
        }

        public void setSoma2(double soma2) {
            this.soma2 = soma2;
        }

        public double getSoma3() {
            return soma3;
        }

        public void setSoma3(double soma3) {
            this.soma3 = soma3;
        }

        public double getSoma4() {
            return soma4;
        }

        public void setSoma4(double soma4) {
            this.soma4 = soma4;
        }

        public double getSoma5() {
            return soma5;
        }

        public void setSoma5(double soma5) {
            this.soma5 = soma5;
        }

        public double getSoma6() {
            return soma6;
        }

        public void setSoma6(double soma6) {
            this.soma6 = soma6;
        }

        public double getSoma7() {
            return soma7;
        }

        public void setSoma7(double soma7) {
            this.soma7 = soma7;
        }

        public double getSoma8() {
            return soma8;
        }

        public void setSoma8(double soma8) {
            this.soma8 = soma8;
        }

        /**
         * Like the other `soma` getters, returns 0.0 unless `setSoma9` was called on this row
         * before the report was filled.
         */
        public double getSoma9() {
            return soma9;
        }

        public void setSoma9(double soma9) {
            this.soma9 = soma9;
        }
    }
}
