/*
 * Builds a bimestral expense report grouped by function and subfunction, and then shows it on
 * screen or prints it. getRelatorio reads each distinct function/subfunction pair used by the
 * expense records (fichas) of the selected bodies and tags it as intra-budget or ordinary, using
 * characters 3–4 of the expense code ('91' or not). For each pair it calls the SQL sum helpers to
 * fill one Tabela bean. All helpers share the month bounds bim1/bim2, the body list in where, and
 * Global.exercicio. exibirRelatorio calls getRelatorio first, then loads header and signature
 * data, fills the compiled Jasper template, and closes the progress dialog that the constructor
 * opened.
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
import java.sql.Statement;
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

public class RptFED_AnexoII {

    /**
     * Opened by the constructor, given its maximum from the row count in getRelatorio, hidden
     * before direct printing, and disposed at the end of exibirRelatorio, including when filling
     * fails.
     */
    private DlgProgresso progress;
    private Acesso acesso;
    /**
     * Month bounds for every date filter: bimester queries use BETWEEN bim1 AND bim2, cumulative
     * ones use <= bim2. With bim1 = 5 and bim2 = 6, the bimester columns cover May–June and the
     * cumulative columns January–June.
     */
    private int bim1, bim2;
    /**
     * Compared with six exact labels in exibirRelatorio to choose the period title; any other text
     * leaves the title empty.
     */
    private String bimestre;
    /**
     * Pasted as-is inside every "IN (...)" filter on the body id, so it must already be a
     * comma-separated list of SQL values.
     */
    private String where;
    /**
     * True opens the viewer window; false sends the filled report straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * Only when publica is true is vlPublicacao added to the template parameters, inside the
     * publication note.
     */
    private boolean publica;
    private String vlPublicacao;

    /**
     * Running sums of the subfunction values, increased once per row in getRelatorio; nothing here
     * resets them, so a second call to getRelatorio keeps adding to the same totals.
     */
    private double vl_orcada_total = 0;
    private double vl_atualiza_total = 0;
    private double vl_empenho_bim = 0;
    private double vl_empenho_total = 0;
    private double vl_liquida_bim = 0;
    private double vl_liquida_total = 0;
    private double vl_total = 0;
    private double vl_total_intra = 0;

    /**
     * The constructor only stores its arguments and shows the progress dialog. No query runs until
     * exibirRelatorio or getRelatorio is called.
     */
    public RptFED_AnexoII(Acesso a, Boolean visualizar, int bim, int bim1, int bim2,
            String bimestre, String condicao) {
        acesso = a;
        ver_tela = visualizar;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.bimestre = bimestre;
        this.where = condicao;

        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once so its label shows while the long queries that follow run on
        // the same thread.
        progress.update(progress.getGraphics());
    }

    public void exibirRelatorio() {
        String cidade = null;
        String secretaria = null;
        String setor = null;
        String estado = null;
        String orgao = null;
        String nome_bim = "";

        // The rows are built before any header query, so the progress bar covers the slow per-row
        // sums.
        List lista = this.getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // One row of the body table for Global.Orgao.id: name, crest image bytes, city and state.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // When there is no row or the read fails, the exception is caught and logged; orgao,
            // cidade and estado stay null and no crest is drawn.
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            // Closes the result set and then its statement, whether or not the read succeeded.
            try {
                Statement st = qry.getStatement();
                qry.close();
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
                System.out.println("Falha ao fechar consulta. " + e);
            }
        }
        // Without crest bytes the icon holds no image, so the "logo" parameter is null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // The footer text is the user name, a dash, and today's date formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // Each label maps to a cumulative period from January to the end of that bimester plus the
        // bimester's own two months. For "4º BIMESTRE" the period is January to August and the
        // bimester is July–August.
        if (bimestre.equals("1º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A FEVEREIRO " + Global.exercicio + "/BIMESTRE JANEIRO-FEVEREIRO";
        } else if (bimestre.equals("2º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A ABRIL " + Global.exercicio + "/BIMESTRE MARÇO-ABRIL";
        } else if (bimestre.equals("3º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A JUNHO " + Global.exercicio + "/BIMESTRE MAIO-JUNHO";
        } else if (bimestre.equals("4º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A AGOSTO " + Global.exercicio + "/BIMESTRE JULHO-AGOSTO";
        } else if (bimestre.equals("5º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A OUTUBRO " + Global.exercicio + "/BIMESTRE SETEMBRO-OUTUBRO";
        } else if (bimestre.equals("6º BIMESTRE")) {
            nome_bim = "PERÍODO: JANEIRO A DEZEMBRO " + Global.exercicio + "/BIMESTRE NOVEMBRO-DEZEMBRO";
        }
        // Keys must match the parameter names declared in the template. "orgao" receives the city;
        // the body name appears only in the publication note.
        Map parametros = new HashMap();

        parametros.put("orgao", cidade);
        parametros.put("titulo", nome_bim);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);

        // secretaria and setor are not assigned anywhere in this method, so these two parameters
        // are passed as null.
        parametros.put("secretaria", secretaria);
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        // One row of the exercise table supplies the three signers with their posts, plus the
        // accountant and the internal control signer.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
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

        // Takes effect only when setPublica(true) and setVlPublicacao were called before
        // exibirRelatorio; the value is placed after "Custo: R$ " unchanged.
        if (publica) {
            parametros.put("vlPublicacao", "Publicação " + orgao + ". Custo: R$ " + vlPublicacao + " § 3º do art. 86 da LOMF");
        }
        // Signer 3 fills the mayor keys and signer 2 the finance secretary keys, so each of these
        // pairs of keys carries the same values as assinatura3 and assinatura2.
        parametros.put("nomePrefeito", assina3);
        parametros.put("cargoPrefeito", cargo_assina3);

        parametros.put("nomeSecretarioFinanca", assina2);
        parametros.put("cargoSecretarioFinanca", cargo_assina2);

        parametros.put("nomeContador", qry_as.getString("CONTADOR"));
        parametros.put("cargoContador", qry_as.getString("CARGO_CONTADOR"));

        parametros.put("nomeControleInterno", qry_as.getString("CONTROLE"));
        parametros.put("cargoControleInterno", qry_as.getString("CARGO_CONTROLE"));

        // The compiled template is read from the classpath at /rpt/FED_anexoII.jasper. Any failure
        // while filling, viewing or printing shows an error dialog and logs the exception instead
        // of propagating it.
        JasperPrint impressao = null;
        InputStream input = null;
        try {
            input = this.getClass().getResourceAsStream("/rpt/FED_anexoII.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {
                // The false flag keeps the Java process running when the viewer window is closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                // The false flag prints without showing a print dialog; the progress dialog is
                // hidden first so it does not cover the printer prompt.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    System.out.println("Falha ao fechar relatorio. " + e);
                }
            }
        }
        // Runs after every path through the try, so the dialog closes even when filling failed.
        progress.dispose();
    }

    /**
     * Returns one Tabela per distinct function/subfunction/group triple. Each row carries its
     * function sums, its subfunction sums, and, on the first row of each group, the group totals.
     * Each row costs 12 queries, plus 6 more on each row that receives group totals.
     */
    public List getRelatorio() {
        List lista = new ArrayList();
        // Column 6 is '91' for intra-budget expense codes and '90' for all others. A subfunction
        // used by both kinds of ficha therefore appears once in each group. Ordering by column 6
        // places every '90' row before every '91' row, then sorts by function code and subfunction
        // code.
        String sql = "SELECT DISTINCT F.ID_FUNCAO||' '||F.NOME, F.ID_REGFUNCAO, F.ID_FUNCAO, F.ID_FUNCAO||'.'||S.ID_FUNCAO||' '||S.NOME, S.ID_REGFUNCAO,\n"
                + "CASE SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) WHEN '91' THEN '91' ELSE '90' END\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "WHERE FH.ID_ORGAO IN (" + where + ") AND FH.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "ORDER BY 6, F.ID_FUNCAO, S.ID_FUNCAO";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // The row count sets the progress maximum; i counts the processed rows.
        int registro = qry.getRowCount();
        progress.setMaxProgress(registro);
        // x tracks which group totals have been placed: 0 before any, 1 after the ordinary totals,
        // 2 after the intra totals.
        String nome_intra = "";
        boolean isIntra;
        int i = 0;
        int x = 0;
        // Each row triggers about a dozen separate queries, so run time grows with the number of
        // function/subfunction pairs.
        while (qry.next()) {

            Tabela tab = new Tabela();
            progress.setProgress(i);

            // The flag sets the section label and isIntra. isIntra is passed to every per-row
            // helper so that function and subfunction sums count only expenses of the same group.
            if (qry.getString(6).equals("91")) {
                nome_intra = "DESPESA INTRA-ORÇAMENTÁRIA II";
                isIntra = true;
            } else {
                nome_intra = "DESPESA (EXETO INTRA-ORÇAMENTÁRIA) I";
                isIntra = false;
            }

            // Defaults of 0 are what rows without group totals keep in their soma fields.
            double vl_a1 = 0;
            double vl_b1 = 0;
            double vl_c1 = 0;
            double vl_d1 = 0;
            double vl_e1 = 0;
            double vl_f1 = 0;

            // Os totais de cada grupo (ordinario e intra-orcamentario) vao apenas na primeira linha do grupo
            if ((x == 1) && qry.getString(6).equals("91")) {

                // The credits sum is always cumulative, since bim is false. soma2 is original plus
                // credits, and soma9 is that figure minus liquidations to date. With original
                // 1000, credits 200 and liquidated 700, soma2 is 1200 and soma9 is 500.
                vl_a1 = this.getOrcadaIntra(true);
                vl_b1 = this.getMovimentoIntra(false, true);
                vl_c1 = this.getEmpenhadoIntra(true, true);
                vl_d1 = this.getEmpenhadoIntra(false, true);
                vl_e1 = this.getLiquidacaoIntra(true, true);
                vl_f1 = this.getLiquidacaoIntra(false, true);
                tab.setSoma1(vl_a1);
                tab.setSoma2(vl_b1 + vl_a1);
                tab.setSoma3(vl_c1);
                tab.setSoma4(vl_d1);
                tab.setSoma5(vl_e1);
                tab.setSoma6(vl_f1);
                tab.setSoma7(vl_b1);
                tab.setSoma9(vl_b1 + vl_a1 - vl_f1);
                // Writes the intra totals to standard output.
                System.out.println(vl_a1 + "  " + (vl_b1 + vl_a1) + "  " + vl_c1 + "  " + vl_d1 + "  " + vl_e1 + "  " + vl_f1 + "  " + "  " + vl_b1 + " " + (vl_b1 + vl_a1 - vl_f1));
                x++;

            } else if (x == 0) {

                vl_a1 = this.getOrcadaIntra(false);
                vl_b1 = this.getMovimentoIntra(false, false);
                vl_c1 = this.getEmpenhadoIntra(true, false);
                vl_d1 = this.getEmpenhadoIntra(false, false);
                vl_e1 = this.getLiquidacaoIntra(true, false);
                vl_f1 = this.getLiquidacaoIntra(false, false);
                tab.setSoma1(vl_a1);
                tab.setSoma2(vl_b1 + vl_a1);
                tab.setSoma3(vl_c1);
                tab.setSoma4(vl_d1);
                tab.setSoma5(vl_e1);
                tab.setSoma6(vl_f1);
                tab.setSoma7(vl_b1);
                tab.setSoma9(vl_b1 + vl_a1 - vl_f1);
                x++;
            }
            // The subfunction label was already built by the query as "function.subfunction name".
            tab.setFuncao(qry.getString(1));
            tab.setSubfuncao(qry.getString(4));
            tab.setIntra(nome_intra);

            // Valores da funcao
            double vl_mov = getMovimento(qry.getString(2), false, "F", isIntra);
            tab.setTotale(vl_mov);

            double vl_orcada = getOrcada(qry.getString(2), "F", isIntra);
            tab.setInicial(vl_orcada);

            // Updated appropriation is the original value plus the credits: 1000 original and 200
            // credits give 1200.
            double vl_atualizada = vl_mov + vl_orcada;
            tab.setAtualizada(vl_atualizada);

            double vl_empenho1 = getEmpenhado(qry.getString(2), true, "F", isIntra);
            tab.setEmpenho1(vl_empenho1);

            double vl_empenho2 = getEmpenhado(qry.getString(2), false, "F", isIntra);
            tab.setEmpenho2(vl_empenho2);

            double vl_bimestre = getLiquidacao(qry.getString(2), true, "F", isIntra);
            tab.setLiquidada1(vl_bimestre);

            double vl_liquidada = getLiquidacao(qry.getString(2), false, "F", isIntra);
            tab.setLiquidada2(vl_liquidada);

            // The percentage is computed only when the updated value is positive, which avoids
            // division by zero; 300 liquidated of 1200 gives 25. A zero or negative base yields 0.
            if (vl_atualizada > 0) {
                tab.setPercentual((vl_liquidada / vl_atualizada) * 100);
            } else {
                tab.setPercentual(0);
            }
            // Balance can be negative when liquidations exceed the updated appropriation.
            tab.setSaldo(vl_atualizada - vl_liquidada);

            // Valores da subfuncao
            vl_orcada = getOrcada(qry.getString(5), "S", isIntra);
            tab.setDotacao(vl_orcada);
            vl_orcada_total += vl_orcada;

            double vl_movimento = getMovimento(qry.getString(5), false, "S", isIntra);
            tab.setTotal1e(vl_movimento);

            double vl_atualizar = vl_movimento + vl_orcada;
            tab.setDotacao_atual(vl_atualizar);
            vl_atualiza_total += vl_atualizar;

            vl_empenho1 = getEmpenhado(qry.getString(5), true, "S", isIntra);
            tab.setEmp1(vl_empenho1);
            vl_empenho_bim += vl_empenho1;

            vl_empenho2 = getEmpenhado(qry.getString(5), false, "S", isIntra);
            tab.setEmp2(vl_empenho2);
            vl_empenho_total += vl_empenho2;

            double vl_bim1 = getLiquidacao(qry.getString(5), true, "S", isIntra);
            tab.setLiquida1(vl_bim1);
            vl_liquida_bim += vl_bim1;

            double vl_liquida1 = getLiquidacao(qry.getString(5), false, "S", isIntra);
            tab.setLiquida2(vl_liquida1);
            vl_liquida_total += vl_liquida1;

            // Same guard and formula as the function percentage, applied to the subfunction
            // values.
            if (vl_atualizar > 0) {
                tab.setPercentual1((vl_liquida1 / vl_atualizar) * 100);
            } else {
                tab.setPercentual1(0);
            }

            tab.setSaldo1(vl_atualizar - vl_liquida1);
            // The bean is added in query order, which is the order the template receives the rows.
            lista.add(tab);
            i++;
        }
        return lista;
    }

    /**
     * Sums commitments of types EMO and EOA for one function or subfunction id, within the current
     * exercise and the listed bodies. bim selects months bim1..bim2 or January..bim2, and intra
     * selects the expense group. The result is 0 when the query returns no row.
     */
    public double getEmpenhado(String id_regfuncao, boolean bim, String alias, boolean intra) {
        String condicao = "";
        String sql_intra = "";
        if (intra) {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91' AND ";
        } else {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91' AND ";
        }
        // alias must be "F" or "S", the two aliases joined in the query below; any other value
        // names a table the SQL does not have.
        condicao += "\nAND " + alias + ".ID_REGFUNCAO = " + Util.quotarStr(id_regfuncao);
        if (bim) {
            // Only the month is compared. The year comes from the exercise filter on the
            // commitment.
            condicao += "\nAND EXTRACT(MONTH FROM E.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM E.DATA) <= " + bim2;
        }
        String sql = "SELECT SUM(E.VALOR)\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "left JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND E.ID_ORGAO IN (" + where + ")"
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA')" + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return (qry.next()) ? qry.getDouble(1) : 0;
    }

    /**
     * Sums liquidations by their own date, reached through their commitment. Besides EMO and EOA
     * it also counts commitments of types SEO and SOA, unlike getEmpenhado.
     */
    public double getLiquidacao(String id_regfuncao, boolean bim, String alias, boolean intra) {
        String condicao = "";
        String sql_intra = "";
        if (intra) {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91' AND ";
        } else {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91' AND ";
        }
        condicao += "\nAND " + alias + ".ID_REGFUNCAO = " + Util.quotarStr(id_regfuncao);
        // The date filter is on the liquidation date L.DATA, not on the commitment date.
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
                + "AND E.ID_ORGAO IN (" + where + ")"
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return (qry.next()) ? qry.getDouble(1) : 0;
    }

    /**
     * Same liquidation sum as getLiquidacao, without the function joins or filter, so it totals a
     * whole group. It is always cumulative through bim2.
     */
    public double getTotalLiquidacao(boolean intra) {
        String condicao = "";
        String sql_intra = "";
        if (intra) {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91' AND ";
        } else {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91' AND ";
        }
        condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;

        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "left JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND E.ID_ORGAO IN (" + where + ")"
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return (qry.next()) ? qry.getDouble(1) : 0;
    }

    /**
     * Sums the original appropriation of fichas of type 'O' for one function or subfunction id. It
     * has no month filter, because the appropriation is set for the whole exercise.
     */
    public double getOrcada(String id_regfuncao, String alias, boolean intra) {
        String condicao = "";
        String sql_intra = "";
        if (intra) {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91' AND ";
        } else {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91' AND ";
        }
        condicao += "\nAND " + alias + ".ID_REGFUNCAO = " + Util.quotarStr(id_regfuncao);
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH  \n"
                + "left JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + " FH.TIPO_FICHA IN ('O')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND FH.ID_EXERCICIO = " + Global.exercicio + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return (qry.next()) ? qry.getDouble(1) : 0;
    }

    /**
     * Sums additional-credit records (CONTABIL_CREDITO) on fichas of types O, S, E and X for one
     * function or subfunction id. The exercise filter is on the credit row, and bim chooses
     * bimester or cumulative months.
     */
    public double getMovimento(String id_regfuncao, boolean bim, String alias, boolean intra) {
        String condicao = "";
        String sql_intra = "";
        condicao += "\nAND " + alias + ".ID_REGFUNCAO = " + Util.quotarStr(id_regfuncao);
        if (intra) {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91' AND ";
        } else {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91' AND ";
        }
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
                + "WHERE " + sql_intra + " FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND CR.ID_EXERCICIO = " + Global.exercicio + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return (qry.next()) ? qry.getDouble(1) : 0;

    }

    /*
     * Rotinas dos totais por grupo de despesa: nao filtram pela FUNCAO "ID_REGFUNCAO", mas pela
     * definicao da despesa "ID_REGDESPESA", onde o digito "91" indica despesa INTRA-ORÇAMENTARIA,
     * separando-a das demais.
     */
    public double getEmpenhadoIntra(boolean bim, boolean intra) {
        String condicao = "";
        String sql_intra = "";
        if (intra) {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91' AND ";
        } else {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91' AND ";
        }
        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM E.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM E.DATA) <= " + bim2;
        }
        // Same commitment sum as getEmpenhado, but joined only to the expense table, so it spans
        // every function. getRelatorio uses it for the group totals.
        String sql = "SELECT SUM(E.VALOR)\n"
                + "FROM CONTABIL_EMPENHO E\n"
                + "left JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND E.ID_ORGAO IN (" + where + ")"
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA')" + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return (qry.next()) ? qry.getDouble(1) : 0;

    }

    public double getLiquidacaoIntra(boolean bim, boolean intra) {
        String condicao = "";
        String sql_intra = "";
        if (intra) {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91' AND ";
        } else {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91' AND ";
        }
        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM L.DATA) <= " + bim2;
        }
        // Mirrors getLiquidacao without the function joins: liquidation dates, the four commitment
        // types, and one expense group across all functions.
        String sql = "SELECT SUM(L.VALOR)\n"
                + "FROM CONTABIL_LIQUIDACAO L\n"
                + "left JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "E.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND E.ID_ORGAO IN (" + where + ")"
                + "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')" + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return (qry.next()) ? qry.getDouble(1) : 0;

    }

    /**
     * Group-wide original appropriation of type 'O' fichas. condicao stays empty, so no function
     * or date filter is appended.
     */
    public double getOrcadaIntra(boolean intra) {
        String condicao = "";
        String sql_intra = "";
        if (intra) {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91' AND ";
        } else {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91' AND ";
        }
        String sql = "SELECT SUM(FH.VL_ORCADA)\n"
                + "FROM CONTABIL_FICHA_DESPESA FH  \n"
                + "inner join CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "FH.TIPO_FICHA IN ('O')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND FH.ID_EXERCICIO = " + Global.exercicio + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return (qry.next()) ? qry.getDouble(1) : 0;
    }

    public double getMovimentoIntra(boolean bim, boolean intra) {
        String condicao = "";
        String sql_intra = "";
        if (intra) {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) = '91' AND ";
        } else {
            sql_intra = "SUBSTRING(D.ID_DESPESA FROM 3 FOR 2) <> '91' AND ";
        }
        if (bim) {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) BETWEEN " + bim1 + " AND " + bim2;
        } else {
            condicao += "\nAND EXTRACT(MONTH FROM CR.DATA) <= " + bim2;
        }
        // Group-wide credits on the same ficha types as getMovimento, without the function joins.
        String sql = "SELECT SUM(CR.VALOR)\n"
                + "FROM CONTABIL_CREDITO CR \n"
                + "left JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = CR.ID_FICHA AND FH.ID_ORGAO = CR.ID_ORGAO AND FH.ID_EXERCICIO = CR.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "WHERE " + sql_intra + "\n"
                + "FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')"
                + "\nAND FH.ID_ORGAO IN (" + where + ")"
                + "\nAND CR.ID_EXERCICIO = " + Global.exercicio + condicao;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        return (qry.next()) ? qry.getDouble(1) : 0;

    }

    /**
     * Must be set before exibirRelatorio to add the publication note.
     */
    public void setPublica(boolean publica) {
        this.publica = publica;
    }

    /**
     * @param vlPublicacao the vlPublicacao to set
     */
    public void setVlPublicacao(String vlPublicacao) {
        // Stored text is inserted unchanged after "Custo: R$ " in the note.
        this.vlPublicacao = vlPublicacao;
    }

    /**
     * Row bean for the report. JRBeanCollectionDataSource reads it through its getters, so each
     * property name is the field name the template refers to. Being an inner class, each instance
     * is tied to its enclosing report object.
     */
    public class Tabela {

        /**
         * Section label, chosen per row from the '91' flag.
         */
        private String Intra;
        private String funcao;
        private String subfuncao;
        /**
         * inicial through percentual hold the function-level values of the row.
         */
        private double inicial;
        private double atualizada;
        private double empenho1;
        private double empenho2;
        private double liquidada1;
        private double liquidada2;
        private double saldo;
        /**
         * Cumulative credits of the function; atualizada equals inicial plus totale.
         */
        private double totale;
        private double percentual;
        /**
         * dotacao through percentual1 hold the same figures for the subfunction: dotacao is
         * original, total1e credits, dotacao_atual updated.
         */
        private double dotacao;
        private double dotacao_atual;
        private double emp1;
        private double emp2;
        private double liquida1;
        private double liquida2;
        private double saldo1;
        private double total1e;
        private double percentual1;
        /**
         * Group totals, set only on the first row of each group: soma1 original, soma2 updated,
         * soma3 and soma4 bimester and cumulative commitments, soma5 and soma6 bimester and
         * cumulative liquidations, soma7 credits, soma9 balance.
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

        /**
         * Values are 0 when the updated appropriation is not positive, and otherwise liquidated
         * divided by updated, times 100.
         */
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

        /**
         * Updated appropriation minus cumulative liquidation of the subfunction.
         */
        public void setSaldo1(double saldo1) {
            this.saldo1 = saldo1;
        }

        /**
         * @return the total1e
         */
        public double getTotal1e() {
            return total1e;
        }

        /**
         * @param total1e the total1e to set
         */
        public void setTotal1e(double total1e) {
            this.total1e = total1e;
        }

        /**
         * @return the percentual1
         */
        public double getPercentual1() {
            return percentual1;
        }

        /**
         * @param percentual1 the percentual1 to set
         */
        public void setPercentual1(double percentual1) {
            this.percentual1 = percentual1;
        }

        /**
         * @return the Intra
         */
        public String getIntra() {
            return Intra;
        }

        /**
         * @param Intra the Intra to set
         */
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

        public double getSoma9() {
            return soma9;
        }

        /**
         * Updated group appropriation minus cumulative group liquidation; 0 on rows without group
         * totals.
         */
        public void setSoma9(double soma9) {
            this.soma9 = soma9;
        }
    }
}
