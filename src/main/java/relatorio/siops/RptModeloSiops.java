/*
 * Builds a SIOPS health-spending report from the accounting database and either shows it in a
 * JasperReports viewer or prints it. The constructor only stores the organ, the date window and
 * the option flags, and opens a progress dialog. exibirRelatorio then calls getDados, which reads
 * each child node of contabil_siops for the current exercise. For each node, getDados runs one
 * getValor* query per report column and fills a Tabela bean. Every value query shares one date
 * window set by periodo: either data1 to data2, or every month up to bim. The bean list goes to a
 * compiled report together with header parameters read from the organ record.
 */
package relatorio.siops;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.sql.ResultSet;
import java.util.ArrayList;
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
 * Holds the filter state, which is set once in the constructor and read by every query method, so
 * one instance serves one report run.
 */
public class RptModeloSiops {

    /**
     * Database access object that runs every query in this class through getQuery or newQuery.
     */
    private Acesso acesso;
    /**
     * Opened in the constructor, advanced row by row in getDados and disposed at the end of
     * exibirRelatorio.
     */
    private DlgProgresso progress;
    private String estado = "";
    private String setor = "";
    private String orgao = "";
    private String cmd = "";
    private String ano = "";
    /**
     * data1 and data2 bound the date window only when periodo is true; each is turned into an SQL
     * date literal by Util.parseSqlDate before it is spliced into a query.
     */
    private String data1;
    private String data2;
    private Boolean ver_tela = true;
    /**
     * Last month included when periodo is false, through EXTRACT(MONTH FROM ...) <= bim; it is
     * also halved for the bimester label and compared with 12 in getValorOrcadoNovo.
     */
    private int bim;
    /**
     * Chooses the date filter for every value query: true uses the data1 to data2 range, false
     * uses the month bound bim.
     */
    private boolean periodo;
    /**
     * When true, the own-resource column comes from getValorRecProprio and then gets the PAB Fixo
     * adjustment at the end of getDados; when false, it comes from getValorReceita with source
     * '013'.
     */
    private boolean RecPropioVlPago;

    /**
     * Runs no query; it only copies the arguments and shows the progress dialog, so
     * exibirRelatorio must be called afterwards to produce anything.
     */
    public RptModeloSiops(Dialog dlg, Acesso a, String orgao, Boolean visualizar, String data1, String data2, int bim, boolean periodo, boolean RecPropioVlPago) {
        this.acesso = a;
        this.orgao = orgao;
        this.data1 = data1;
        this.data2 = data2;
        this.bim = bim;
        this.periodo = periodo;
        this.RecPropioVlPago = RecPropioVlPago;
        this.ver_tela = visualizar;
        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces the dialog to paint at once, so the label shows before the long data loading that
        // follows.
        progress.update(progress.getGraphics());
    }

    /**
     * Loads the rows first, then the organ header data, fills the report and finally shows or
     * prints it; the progress dialog is disposed on both the success and the failure path.
     */
    public void exibirRelatorio() {
        String sql = null;
        String cidade = "";
        String estado = "";
        byte[] brasao_bytes = null;
        // getDados runs before the organ lookup, so the progress bar tracks the row loading, which
        // is the slow part.
        List dados = getDados();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(dados);

        ResultSet qry;
        // The header organ comes from Global.Orgao.id, not from the orgao field passed to the
        // constructor.
        sql = "select ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO \n"
                + "from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        qry = acesso.getQuery(sql);
        try {
            // The result of next is not checked; if no organ row exists, the reads below throw,
            // the catch only logs, and cidade, estado and the logo keep their empty defaults.
            qry.next();

            brasao_bytes = qry.getBytes(3);
            cidade = qry.getString(4);
            estado = qry.getString(5);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        } finally {
            // Closes the result set and the statement behind it; any error while closing is
            // swallowed so the report still runs.
            try {
                java.sql.Statement st = qry.getStatement();
                qry.close();
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
            }
        }
        // With no stored brasao, the default ImageIcon has no image, so the logo parameter is
        // null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        Map parametros = new HashMap();
        parametros.put("municipio", cidade);
        parametros.put("estado", estado);
        parametros.put("logo", brasao.getImage());
        // Header text: in period mode it shows both dates; otherwise bim / 2 gives the bimester,
        // for example bim = 6 gives "3° Bimestre" and bim = 12 gives "6° Bimestre".
        if (periodo) {
            parametros.put("orgao", "PERÍODO: " + data1 + " à " + data2);
        } else {
            parametros.put("orgao", (bim / 2) + "\u00b0 Bimestre");
        }
        // ano2 is the next exercise, matching the despesaOrcada column, which getValorOrcadoNovo
        // reads from the following year's budget.
        parametros.put("ano1", Global.exercicio);
        parametros.put("ano2", Global.exercicio + 1);

        JasperPrint impressao = null;

        try {
            // The compiled report is read from the classpath; a missing resource or a fill error
            // lands in the catch below and shows the error dialog.
            impressao = JasperFillManager.fillReport(getClass().getResourceAsStream("/rpt/relatorioModeloSiops.jasper"), parametros, ds);

            // The viewer is opened with exit-on-close false so closing it does not end the
            // application; in print mode the progress dialog is hidden first and printReport is
            // called with false, so no print dialog appears.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);

                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }
        progress.dispose();
    }

    /*
     * Regras da estrutura do SIOPS
     *
     */
    public List getDados() {
        // Builds one Tabela per child node of the SIOPS tree; each bean costs about a dozen
        // queries, all keyed by the node's id_siops.
        List dados = new ArrayList();
        int idSiops = 0;
        int i = 0;
        double totalRecProprio = 0;
        progress.setProgress(progress.getProgress() + 1);
        // The self-join pairs each node with its parent description; nodes with id_parente = -1
        // are left out, and ordering by parent keeps the children of one parent together.
        String sql = "select cs.descricao as filho, cl.descricao as pai, cs.id_siops\n"
                + "from contabil_siops cs\n"
                + "inner join contabil_siops cl on cl.id_siops = cs.id_parente\n"
                + " where cs.id_exercicio = " + Global.exercicio
                + "\n  and cs.id_parente <> -1 "
                + "\norder by cs.id_parente";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        // The progress maximum is the row count, and i advances once per row, so the bar reaches
        // the end when the last bean is built.
        progress.setMaxProgress(qry.getRowCount());

        while (qry.next()) {
            progress.setProgress(i);
            idSiops = qry.getInt("id_siops");
            Tabela tab = new Tabela();
            tab.setpDescricao(qry.getString("pai"));
            tab.setfDescricao(qry.getString("filho"));
            // The allocation (dotação) column comes from the current exercise, while the budgeted
            // (orçado) column comes from the next exercise's node with the same description.
            tab.setDespesaDotacao(getValorDotadoNovo(idSiops, Global.exercicio, orgao));
            tab.setDespesaOrcada(getValorOrcadoNovo(idSiops, Global.exercicio, orgao, qry.getString("filho")));
            tab.setDespesaPaga(getValorPago(idSiops));
            tab.setDespesaEmpenhada(getValorEmpenhado(idSiops));
            tab.setDespesaLiquidada(getValorLiquidado(idSiops));
            // The fragment closes and reopens the like pattern inside getValorReceita, so the
            // condition becomes (cfr.id_aplicacao like '053%' or cfr.id_aplicacao like '172133%').
            tab.setReceitaFederal(getValorReceita(idSiops, Global.exercicio, orgao, "053%\' or cfr.id_aplicacao like \'172133", true));
            tab.setReceitaEstadual(getValorReceita(idSiops, Global.exercicio, orgao, "023%\' or cfr.id_aplicacao like \'172233", true));
            // Expands to (cfr.id_aplicacao like '023%' or r.id_receita like '172301%' or
            // r.id_receita like '176301%' or r.id_receita like '242301%' or r.id_receita like
            // '247301%'). This is the only
            // fragment that adds conditions on r.id_receita instead of cfr.id_aplicacao.
            tab.setReceitaOutros(getValorReceita(idSiops, Global.exercicio, orgao, "023%\' or r.id_receita like \'172301%\' or r.id_receita like \'176301%\' or r.id_receita like \'242301%\' or r.id_receita like \'247301", true));
            // Passing false selects only receita codes starting with 1321, 1325 or 19. The three
            // calls above take the complementary set. The fragment expands to three like patterns
            // on cfr.id_aplicacao: '013%', '023%' and '053%'.
            tab.setReceitaOpCrRend(getValorReceita(idSiops, Global.exercicio, orgao, "013%\' or cfr.id_aplicacao like \'023%\' or cfr.id_aplicacao like \'053", false));

            // Only this branch adds to totalRecProprio; the PAB Fixo adjustment below depends on
            // this sum covering every row.
            if (RecPropioVlPago) {
                double recProprioValor = getValorRecProprio(idSiops, Global.exercicio, orgao);
                totalRecProprio = totalRecProprio + recProprioValor;
                tab.setReceitaRecProprio(recProprioValor);
            } else {
                // '013' is spliced into the like pattern, giving cfr.id_aplicacao like '013%'.
                tab.setReceitaRecProprio(getValorReceita(idSiops, Global.exercicio, orgao, "013", true));
            }

            tab.setRestoPagar(getValorRestosPagar(idSiops));
            // Last year's value is matched by the child description, because the id_siops values
            // differ between exercises.
            tab.setSaldoAnterior(getSaldoAnterior(Global.exercicio - 1, tab.getfDescricao()));
            dados.add(tab);
            i++;
        }

        //CALCULO ESPECIAL PARA O PAB FIXO - RECURSO PROPRIO
        if (RecPropioVlPago) {
            // The PAB Fixo row takes whatever part of the health transfers the other rows do not
            // account for: with transfers 1000, totalRecProprio 700 and the PAB row's own value
            // 100, the row becomes 1000 - 700 + 100 = 400.
            for (int j = 0; j < dados.size(); j++) {
                Tabela tabAux = (Tabela) dados.get(j);
                // The match is exact and includes the trailing non-breaking space; only the first
                // matching row is changed, and if none matches, no value changes.
                if (tabAux.getfDescricao().equals("Piso de Atenção Básica Fixo (PAB Fixo)\u00a0")) {
                    double valorPabFixo = tabAux.getReceitaRecProprio();
                    tabAux.setReceitaRecProprio((getValorTotalTransferencias(Global.exercicio, orgao) - totalRecProprio) + valorPabFixo);
                    break;
                }
            }
        }
        return dados;
    }

    /**
     * @param idSiops
     * @param idExercicio
     * @param idOrgao
     * @return valor dotado (orçado mais créditos) para o exercicio
     */
    public double getValorDotadoNovo(int idSiops, int idExercicio, String idOrgao) {
        // Returns the budgeted amount of all expense fichas linked to the node, plus the credits
        // recorded on those fichas inside the date window.
        String and_sql = "";
        String sql = "";
        // The date filter is applied only inside the credit subquery on C.DATA; the VL_ORCADA sum
        // is not limited by date.
        if (periodo) {
            and_sql = "\nand C.DATA BETWEEN " + Util.parseSqlDate(data1, acesso.getSgbd()) + "\n"
                    + "and" + Util.parseSqlDate(data2, acesso.getSgbd());
        } else {
            and_sql = "\nand EXTRACT(MONTH FROM C.DATA) <= " + bim;
        }

        // Both sums are wrapped in coalesce, so a node with no fichas or no credits adds 0 instead
        // of making the total null; the scalar subquery is added once to the outer sum.
        sql = "SELECT coalesce(SUM(FH.VL_ORCADA), 0 )  +\n"
                + "                           (SELECT coalesce( SUM(C.VALOR), 0 )as valor\n"
                + "                            FROM CONTABIL_CREDITO C\n"
                + "                                LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO\n"
                + "                                            AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n"
                + "                                inner join contabil_ficha_siops fs on fs.id_ficha_despesa = fh.id_ficha\n"
                + "                                inner join contabil_siops S on s.id_siops = fs.id_siops\n"
                + "                                LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "                            WHERE FH.TIPO_FICHA IN ('O', 'S', 'E', 'X')\n"
                + "                            AND C.ID_ORGAO = " + Util.quotarStr(idOrgao) + "\n"
                + "                            AND C.ID_EXERCICIO = " + idExercicio + "\n"
                + "                            and fs.id_siops = " + idSiops + "\n"
                + "                            " + and_sql + ")\n"
                + " as valor\n"
                + " FROM CONTABIL_FICHA_DESPESA FH\n"
                + " inner join contabil_ficha_siops fs on fs.id_ficha_despesa = fh.id_ficha\n"
                + " inner join contabil_siops S on s.id_siops = fs.id_siops\n"
                + " LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + " WHERE FH.ID_EXERCICIO = " + idExercicio + "\n"
                + " AND FH.ID_ORGAO = " + Util.quotarStr(idOrgao) + "\n"
                + " and fs.id_siops = " + idSiops;

        System.out.println(sql);
        EddyDataSource.Query qry = acesso.newQuery(sql);

        // The aggregate query yields a single row, whose value is returned; 0 is returned if no
        // row comes back.
        if (qry.next()) {
            return qry.getDouble("valor");
        } else {
            return 0;
        }
    }

    /**
     * @param descricaSiops
     * @param idExercicio
     * @param idOrgao
     * @return Id do SIOPS do ano seguinte
     */
    public int buscaIdSiopsDoAnoSeguinte(String descricaSiops, int idExercicio, String idOrgao) {
        // Finds the node of the next exercise whose description equals this one, so values can be
        // carried across years where the ids differ.
        int idExercicioSeguinte = idExercicio + 1;
        // nivel <> 0 skips root-level nodes that may share a description with a child.
        String sql = "select id_siops from contabil_siops where \n"
                + " descricao = " + Util.quotarStr(descricaSiops) + "\n"
                + " and id_exercicio = " + idExercicioSeguinte + "\n"
                + " and nivel <> 0";
        System.out.println(sql);

        EddyDataSource.Query qry = acesso.newQuery(sql);

        // Returns -1 when no matching node exists; the caller still runs its query with id_siops =
        // -1.
        if (qry.next()) {
            return qry.getInt("id_siops");
        } else {
            return -1;
        }
    }

    /**
     * @param idSiops
     * @param idExercicio
     * @param idOrgao
     * @param descricaSiops
     * @return Valor orçado para o exercicio seguinte
     */
    public double getValorOrcadoNovo(int idSiops, int idExercicio, String idOrgao, String descricaSiops) {
        // Returns the next exercise's budgeted value for the node with the same description, but
        // only for the year-end report.
        String sql = "";

        int idExercicioSeguinte = idExercicio + 1;
        int idSiopsNovo = buscaIdSiopsDoAnoSeguinte(descricaSiops, idExercicio, idOrgao);
        // Only bim == 12 runs the query; any other bim returns 0, and in period mode the result
        // depends only on whatever bim holds.
        if (bim == 12) {

            sql = "SELECT SUM( FH.VL_ORCADA) as valor \n"
                    + "FROM CONTABIL_FICHA_DESPESA FH\n"
                    + "inner join contabil_ficha_siops fs on fs.id_ficha_despesa = fh.id_ficha\n"
                    + "inner join contabil_siops S on s.id_siops = fs.id_siops\n"
                    + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                    + "WHERE FH.ID_EXERCICIO = " + idExercicioSeguinte + " "
                    + "AND FH.ID_ORGAO = " + Util.quotarStr(idOrgao) + "\n"
                    + "and fs.id_siops = " + idSiopsNovo;

            System.out.println(sql);
            EddyDataSource.Query qry = acesso.newQuery(sql);
            if (qry.next()) {
                return qry.getDouble("valor");
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * @param idSiops
     * @param idExercicio
     * @param idOrgao
     * @return Valor realizado
     */
    public double getValorRecProprio(int idSiops, int idExercicio, String idOrgao) {
        // Sums the empenho value of commitments for this node that have payments from resources
        // 013 or 913 inside the date window.
        String and_sql = "";
        String sql = "";
        if (periodo) {
            and_sql = "\nand P.DATA BETWEEN " + Util.parseSqlDate(data1, acesso.getSgbd()) + "\n"
                    + "and" + Util.parseSqlDate(data2, acesso.getSgbd());
        } else {
            and_sql = "\nand EXTRACT(MONTH FROM P.DATA) <= " + bim;
        }

        // The date filter is on the payment date P.DATA, and the organ and exercise filters are on
        // the empenho; the sum is taken over the empenho-payment join rows.
        sql = "select SUM(e.valor) as valor \n"
                + "from contabil_ficha_despesa FD\n"
                + "inner join contabil_empenho E on E.ID_EXERCICIO = FD.ID_EXERCICIO and E.ID_ORGAO = FD.ID_ORGAO and FD.ID_FICHA = E.ID_FICHA\n"
                + "inner join contabil_pagamento P on  E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "where (P.id_recurso like \'013%\' or (P.id_recurso like \'913%\'))"
                + and_sql
                + "\nand E.id_siops = " + idSiops
                + "\nand e.id_orgao = " + Util.quotarStr(idOrgao)
                + "\nand e.id_exercicio = " + idExercicio;
        System.out.println(sql);
        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble("valor");
        } else {
            return 0;
        }
    }

    /**
     * @param idExercicio
     * @param idOrgao
     * @return Total das transferências autorizadas para a saúde
     */
    public double getValorTotalTransferencias(int idExercicio, String idOrgao) {
        // Returns the total authorized transfers tagged 'SAÚDE' in which the organ is either the
        // origin or the destination, inside the date window; getDados uses it only in the PAB Fixo
        // adjustment.
        String and_sql = "";
        String sql = "";
        if (periodo) {
            and_sql = "\nand T.DATA BETWEEN " + Util.parseSqlDate(data1, acesso.getSgbd()) + "\n"
                    + "and" + Util.parseSqlDate(data2, acesso.getSgbd());
        } else {
            and_sql = "\nand EXTRACT(MONTH FROM T.DATA) <= " + bim;
        }

        // Both account joins must match, so a transfer whose origin or destination account is
        // missing from contabil_conta is not counted.
        sql = "SELECT SUM(T.VALOR) as Valor\n"
                + "FROM CONTABIL_TRANSF_AUTORIZA T\n"
                + "INNER JOIN CONTABIL_CONTA O ON O.ID_CONTA = T.ID_CONTA_ORIGEM AND O.ID_ORGAO = T.ID_ORIGEM\n"
                + "INNER JOIN CONTABIL_CONTA D ON D.ID_CONTA = T.ID_CONTA_DESTINO AND D.ID_ORGAO = T.ID_DESTINO\n"
                + "WHERE T.ID_EXERCICIO = " + idExercicio + "\n"
                + "AND (T.ID_ORIGEM = " + Util.quotarStr(idOrgao) + " OR T.ID_DESTINO = " + Util.quotarStr(idOrgao) + ")"
                + and_sql
                + "\nAND T.duodecimo IN (\'SAÚDE\')";

        System.out.println(sql);
        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble("valor");
        } else {
            return 0;
        }
    }

    /**
     * @param idSiops
     * @param idExercicio
     * @param idOrgao
     * @return Valor realizado
     */
    public double getValorReceita(int idSiops, int idExercicio, String idOrgao, String fonteRecurso, boolean OperCredRendOut) {
        // Sums revenue postings for the node by resource pattern, with the date filter on the
        // posting date clr.DATA.
        String and_sql = "";
        String sql = "";
        if (periodo) {
            and_sql = "\nand clr.DATA BETWEEN " + Util.parseSqlDate(data1, acesso.getSgbd()) + "\n"
                    + "and" + Util.parseSqlDate(data2, acesso.getSgbd());
        } else {
            and_sql = "\nand EXTRACT(MONTH FROM clr.DATA) <= " + bim;
        }
        // The flag picks between two revenue-code filters on r.ID_RECEITA: true keeps only codes
        // outside the prefixes 1321, 1325 and 19, and false keeps only codes inside them.
        if (OperCredRendOut) {
            // fonteRecurso is placed between like ' and %', so '013' becomes like '013%'; the
            // organ filter uses Global.Orgao.id.
            sql = "select sum(clr.valor) as valor from contabil_lancto_receita clr\n"
                    + "inner join contabil_ficha_receita cfr on cfr.id_ficha = clr.id_ficha\n"
                    + "inner join contabil_receita r on r.id_regreceita = cfr.id_regreceita\n"
                    + "where clr.id_siops = " + idSiops + "\n"
                    + "and cfr.id_exercicio = " + idExercicio
                    + and_sql
                    + "\nand cfr.id_orgao = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand (cfr.id_aplicacao like \'" + fonteRecurso + "%\')"
                    + "\nand ((substring (r.ID_RECEITA from 1 for 4 ) not in (\'1321\', \'1325\'))"
                    + "\nand (substring (r.ID_RECEITA from 1 for 2 ) not in (\'19\')))";
        } else {
            sql = "select sum(clr.valor) as valor from contabil_lancto_receita clr\n"
                    + "inner join contabil_ficha_receita cfr on cfr.id_ficha = clr.id_ficha\n"
                    + "inner join contabil_receita r on r.id_regreceita = cfr.id_regreceita\n"
                    + "where clr.id_siops = " + idSiops + "\n"
                    + "and cfr.id_exercicio = " + idExercicio
                    + and_sql
                    + "\nand cfr.id_orgao = " + Util.quotarStr(Global.Orgao.id)
                    + "\nand (cfr.id_aplicacao like \'" + fonteRecurso + "%\')"
                    + "\nand (substring (r.ID_RECEITA from 1 for 4 ) in (\'1321\', \'1325\') or (substring (r.ID_RECEITA from 1 for 2 ) in (\'19\')))";
        }
        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble("valor");
        } else {
            return 0;
        }
    }

    /**
     * @param idSiops
     * @return Valor orçado
     */
    public double getValorOrcado(int idSiops) {
        // Reads the vl_orcado total stored on the SIOPS node itself rather than computing it from
        // the fichas.
        String sql = "select sum(cs.vl_orcado) as valor_orcado, sum(cs.vl_dotado) as valor_dotado \n"
                + "from contabil_siops cs \n"
                + "where id_siops = " + idSiops;

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble("valor_orcado");
        } else {
            return 0;
        }
    }

    /**
     * @param idSiops
     * @return Valor dotado
     */
    public double getValorDotado(int idSiops) {
        // Reads the vl_dotado total stored on the SIOPS node itself, using the same query as
        // getValorOrcado.
        String sql = "select sum(cs.vl_orcado) as valor_orcado, sum(cs.vl_dotado) as valor_dotado \n"
                + "from contabil_siops cs \n"
                + "where id_siops = " + idSiops;

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble("valor_dotado");
        } else {
            return 0;
        }
    }

    /**
     * @param idSiops
     * @return Valor empenhado
     */
    public double getValorEmpenhado(int idSiops) {

        // Sums the commitments of types EMO and EOA for the node within the date window; exercise
        // and organ come from Global.
        String and_sql = "";
        if (periodo) {
            and_sql = "\nand ce.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + "\n"
                    + "and" + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        } else {
            and_sql = "\nand EXTRACT(MONTH FROM ce.DATA) <= " + bim;
        }

        String sql = "select sum(ce.valor) as valor_empenhado \n"
                + "from contabil_empenho ce\n"
                + "where ce.id_siops = " + idSiops
                + and_sql
                + "\nand ce.tipo_despesa in ('EMO', 'EOA')"
                + "\nand ce.id_exercicio =  " + Global.exercicio
                + "\nand ce.id_orgao = " + Util.quotarStr(Global.Orgao.id)
                + "\norder by 1";
        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble("valor_empenhado");
        } else {
            return 0;
        }
    }

    /**
     * @param idSiops
     * @return Valor pago
     */
    public double getValorPago(int idSiops) {
        // Sums the payments on commitments of types EMO, EOA, SEO and SOA for the node, keeping
        // only payments whose date falls in the window.
        String and_sql = "";
        if (periodo) {
            and_sql = "\nand cp.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + "\n"
                    + "and" + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        } else {
            and_sql = "\nand EXTRACT(MONTH FROM cp.DATA) <= " + bim;
        }

        String sql = "select sum(cp.valor) as valor_pago\n"
                + "from contabil_empenho ce\n"
                + "left join contabil_pagamento cp on ce.id_regempenho = cp.id_regempenho\n"
                + "where ce.id_siops  = " + idSiops
                + and_sql
                + "\nand ce.tipo_despesa in ('EMO', 'EOA', 'SEO', 'SOA')"
                + "\nand ce.id_exercicio = " + Global.exercicio
                + "\nand ce.id_orgao = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        System.out.println(" ");
        if (qry.next()) {
            return qry.getDouble("valor_pago");
        } else {
            return 0;
        }

    }

    /**
     * @param idSiops
     * @return Valor liquidado
     */
    public double getValorLiquidado(int idSiops) {
        // Sums the liquidations on commitments of types EMO, EOA, SEO and SOA for the node,
        // keeping only liquidations whose date falls in the window.
        String and_sql = "";
        if (periodo) {
            and_sql = "\nand cl.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + "\n"
                    + "and" + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        } else {
            and_sql = "\nand EXTRACT(MONTH FROM cl.DATA) <= " + bim;
        }

        String sql = "select sum(cl.valor) as valor_liquidado \n"
                + "from contabil_empenho ce\n"
                + "left join contabil_liquidacao cl on ce.id_regempenho = cl.id_regempenho\n"
                + "where ce.id_siops  = " + idSiops
                + and_sql
                + "\nand ce.tipo_despesa in ('EMO', 'EOA', 'SEO', 'SOA')"
                + "\nand ce.id_exercicio = " + Global.exercicio
                + "\nand ce.id_orgao = " + Util.quotarStr(Global.Orgao.id);

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            return qry.getDouble("valor_liquidado");
        } else {
            return 0;
        }
    }

    /**
     * Returns the payments made in the current exercise on carried-over commitments of the node,
     * within the date window on the payment date.
     */
    public double getValorRestosPagar(int idSiops) {
        String and_sql = "";
        if (periodo) {
            and_sql = "\nand p.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + "\n"
                    + "and" + Util.parseSqlDate(data2, Global.gAcesso.getSgbd());
        } else {
            and_sql = "\nand EXTRACT(MONTH FROM p.DATA) <= " + bim;
        }

        // The first branch takes payments on commitments of type EMR or ERA. The second branch
        // takes payments on SER or SRA rows that share id_empenho and exercise with a commitment
        // of the node. The filters sit in the ON clause of the inner join to contabil_siops, so
        // they act as row filters. Each branch groups by commitment, payment date and register.
        // UNION then drops any tuple that appears in both branches before the outer sum.
        String sql = "select sum(valor) as valor from\n"
                + "(select  e.id_empenho, sum(p.valor) as valor, p.data, e.id_regempenho from contabil_empenho e \n"
                + "inner join contabil_pagamento p on e.id_regempenho = p.id_regempenho\n"
                + "inner join contabil_siops s on e.id_siops = s.id_siops\n"
                + "and e.tipo_despesa in ('EMR','ERA')\n"
                + and_sql
                + "and e.ID_SIOPS = " + idSiops
                + " and p.id_exercicio = " + Global.exercicio
                + " group by 1,3,4 union\n"
                + "select e.id_empenho, sum(p.valor) as valor, p.data , e.id_regempenho"
                + " from contabil_empenho e\n"
                + "inner join contabil_empenho e2 on e.id_empenho = e2.id_empenho and e.id_exercicio = e2.id_exercicio\n"
                + "inner join contabil_pagamento p on e2.id_regempenho = p.id_regempenho\n"
                + "inner join contabil_siops s on e.id_siops = s.id_siops\n"
                + "and e2.tipo_despesa in ('SER', 'SRA')\n"
                + and_sql
                + "and e.ID_SIOPS = " + idSiops
                + " and p.id_exercicio = " + Global.exercicio
                + " group by 1,3,4 ) as valor";

        EddyDataSource.Query qry = acesso.newQuery(sql);

        // The outer sum always yields one row; 0 is returned only if the query returns no row.
        if (qry.next()) {
            return qry.getDouble("valor");
        }

        return 0;
    }

    /**
     * Looks up the stored annual value of the node with this description in the given exercise;
     * getDados passes the previous exercise.
     */
    public double getSaldoAnterior(int exercicio, String descricao) {
        double saldoAnterior = 0;
        String sql = "select valor_anual from contabil_siops s\n"
                + "where s.descricao = " + Util.quotarStr(descricao) + "\n"
                + "and s.id_exercicio = " + exercicio;

        EddyDataSource.Query qry = acesso.newQuery(sql);

        if (qry.next()) {
            // Only the first matching row is read; with no match, the method returns 0.
            saldoAnterior = qry.getDouble(1);
        }
        return saldoAnterior;
    }

    /**
     * Row bean for JRBeanCollectionDataSource; the report reads each field through its getter, so
     * renaming a getter breaks the matching report field.
     */
    public class Tabela {

        /**
         * Description of the parent node, used for grouping in the report.
         */
        private String pDescricao;
        /**
         * Description of the child node; getDados matches on it for the PAB Fixo adjustment and
         * getSaldoAnterior uses it for the previous-year lookup.
         */
        private String fDescricao;
        private double receitaRealizada;
        private double receitaOrcada;
        private double receitaFederal;
        private double receitaEstadual;
        private double receitaOutros;
        private double receitaOpCrRend;
        /**
         * Set per row in getDados; the PAB Fixo row may be overwritten after every row has been
         * built.
         */
        private double receitaRecProprio;
        private double despesaEmpenhada;
        private double despesaLiquidada;
        private double despesaPaga;
        /**
         * Budgeted value from the next exercise; non-zero only when bim is 12.
         */
        private double despesaOrcada;
        /**
         * Current-exercise budgeted value plus credits in the window, from getValorDotadoNovo.
         */
        private double despesaDotacao;
        /**
         * Payments on carried-over commitments, from getValorRestosPagar.
         */
        private double restoPagar;
        /**
         * valor_anual of the node with the same description in the previous exercise.
         */
        private double saldoAnterior;

        /**
         * @return the saldoAnterior
         */
        public double getSaldoAnterior() {
            return saldoAnterior;
        }

        /**
         * @param saldoAnterior the saldoAnterior to set
         */
        public void setSaldoAnterior(double saldoAnterior) {
            this.saldoAnterior = saldoAnterior;
        }

        /**
         * @return the restoPagar
         */
        public double getRestoPagar() {
            return restoPagar;
        }

        /**
         * @param restoPagar the restoPagar to set
         */
        public void setRestoPagar(double restoPagar) {
            this.restoPagar = restoPagar;
        }

        /**
         * @return the pDescricao
         */
        public String getpDescricao() {
            return pDescricao;
        }

        /**
         * @param pDescricao the pDescricao to set
         */
        public void setpDescricao(String pDescricao) {
            this.pDescricao = pDescricao;
        }

        /**
         * @return the fDescricao
         */
        public String getfDescricao() {
            return fDescricao;
        }

        /**
         * @param fDescricao the fDescricao to set
         */
        public void setfDescricao(String fDescricao) {
            this.fDescricao = fDescricao;
        }

        /**
         * @return the receitaRealizada
         */
        public double getReceitaRealizada() {
            return receitaRealizada;
        }

        /**
         * @param receitaRealizada the receitaRealizada to set
         */
        public void setReceitaRealizada(double receitaRealizada) {
            this.receitaRealizada = receitaRealizada;
        }

        /**
         * @return the receitaOrcada
         */
        public double getReceitaOrcada() {
            return receitaOrcada;
        }

        /**
         * @param receitaOrcada the receitaOrcada to set
         */
        public void setReceitaOrcada(double receitaOrcada) {
            this.receitaOrcada = receitaOrcada;
        }

        /**
         * @return the receitaFederal
         */
        public double getReceitaFederal() {
            return receitaFederal;
        }

        /**
         * @param receitaFederal the receitaFederal to set
         */
        public void setReceitaFederal(double receitaFederal) {
            this.receitaFederal = receitaFederal;
        }

        /**
         * @return the receitaEstadual
         */
        public double getReceitaEstadual() {
            return receitaEstadual;
        }

        /**
         * @param receitaEstadual the receitaEstadual to set
         */
        public void setReceitaEstadual(double receitaEstadual) {
            this.receitaEstadual = receitaEstadual;
        }

        /**
         * @return the receitaOutros
         */
        public double getReceitaOutros() {
            return receitaOutros;
        }

        /**
         * @param receitaOutros the receitaOutros to set
         */
        public void setReceitaOutros(double receitaOutros) {
            this.receitaOutros = receitaOutros;
        }

        /**
         * @return the receitaOpCrRend
         */
        public double getReceitaOpCrRend() {
            return receitaOpCrRend;
        }

        /**
         * @param receitaOpCrRend the receitaOpCrRend to set
         */
        public void setReceitaOpCrRend(double receitaOpCrRend) {
            this.receitaOpCrRend = receitaOpCrRend;
        }

        /**
         * @return the receitaRecProprio
         */
        public double getReceitaRecProprio() {
            return receitaRecProprio;
        }

        /**
         * @param receitaRecProprio the receitaRecProprio to set
         */
        public void setReceitaRecProprio(double receitaRecProprio) {
            this.receitaRecProprio = receitaRecProprio;
        }

        /**
         * @return the despesaEmpenhada
         */
        public double getDespesaEmpenhada() {
            return despesaEmpenhada;
        }

        /**
         * @param despesaEmpenhada the despesaEmpenhada to set
         */
        public void setDespesaEmpenhada(double despesaEmpenhada) {
            this.despesaEmpenhada = despesaEmpenhada;
        }

        /**
         * @return the despesaLiquidada
         */
        public double getDespesaLiquidada() {
            return despesaLiquidada;
        }

        /**
         * @param despesaLiquidada the despesaLiquidada to set
         */
        public void setDespesaLiquidada(double despesaLiquidada) {
            this.despesaLiquidada = despesaLiquidada;
        }

        /**
         * @return the despesaPaga
         */
        public double getDespesaPaga() {
            return despesaPaga;
        }

        /**
         * @param despesaPaga the despesaPaga to set
         */
        public void setDespesaPaga(double despesaPaga) {
            this.despesaPaga = despesaPaga;
        }

        /**
         * @return the despesaOrcada
         */
        public double getDespesaOrcada() {
            return despesaOrcada;
        }

        /**
         * @param despesaOrcada the despesaOrcada to set
         */
        public void setDespesaOrcada(double despesaOrcada) {
            this.despesaOrcada = despesaOrcada;
        }

        /**
         * @return the despesaDotacao
         */
        public double getDespesaDotacao() {
            return despesaDotacao;
        }

        /**
         * @param despesaDotacao the despesaDotacao to set
         */
        public void setDespesaDotacao(double despesaDotacao) {
            this.despesaDotacao = despesaDotacao;
        }

    }

}
