/*
 * Builds a per-ficha expense ledger for a date period and ficha range, then shows it in a
 * JasperReports viewer or sends it straight to the printer. The constructor stores the filters and
 * opens a progress dialog, and exibirRelatorio then drives everything. It first calls
 * getRelatorio, which for each ficha takes opening balances from before data1 (getDotacao,
 * getEmpenho, getPagamento) and walks that ficha's empenhos, payments and credits in the period,
 * carrying running totals into one Tabela bean per row. The progress dialog is shared state:
 * created in the constructor, advanced in getRelatorio and disposed at the end of exibirRelatorio,
 * so each instance is meant for one exibirRelatorio call.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import comum.Funcao;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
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

public class RptFichaDespesa {

    /**
     * Database access used for every query in this class, including getCredito's direct statement.
     */
    private Acesso acesso;
    /**
     * Created and shown by the constructor, given its maximum and advanced in getRelatorio, and
     * disposed by exibirRelatorio.
     */
    private DlgProgresso progress;
    /**
     * Period bounds kept as the caller's strings: shown raw in the report title and turned into
     * SQL literals with Util.parseSqlDate before being put into queries.
     */
    private String data1;
    private String data2;
    /**
     * Ficha range used in a BETWEEN, so both ends are included; if ficha1 is greater than ficha2
     * no ficha matches.
     */
    private int ficha1;
    private int ficha2;
    /**
     * True opens the viewer and false prints directly; the constructor always overwrites the
     * default.
     */
    private Boolean ver_tela = true;

    /**
     * Only stores the filters and shows the progress dialog; no query runs until exibirRelatorio
     * is called.
     */
    public RptFichaDespesa(Dialog dlg, Acesso acesso, Boolean visualizar, String data1, String data2, int ficha1, int ficha2) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.data1 = data1;
        this.data2 = data2;
        this.ficha1 = ficha1;
        this.ficha2 = ficha2;

        progress = new DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        // The maximum is not known yet; getRelatorio sets it from the ficha query's row count.
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once with its own Graphics, so the label is drawn before the
        // queries that follow.
        progress.update(progress.getGraphics());
    }

    /**
     * Builds the row list first, so the progress dialog advances during the ficha loop. Then it
     * reads the organ header, fills the report parameters, fills the compiled template and finally
     * views or prints the result.
     */
    public void exibirRelatorio() {

        InputStream gif_data = null;
        String cidade = null, estado = null, setor = null, orgao = null;
        Map parametros = new HashMap();

        List lista = getRelatorio(parametros);
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // Reads the organ's name, coat-of-arms bytes, city and state for the report header; only
        // the first row is used.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        EddyDataSource.Query qry = acesso.newQuery(sql);
        byte[] brasao_bytes = null;
        try {
            qry.next();
            orgao = qry.getString(1);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // imagem brasao
        ImageIcon brasao = new ImageIcon();
        // Without bytes the icon stays empty and the "logo" key is never put, so the template gets
        // no value for it.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // obtendo nome do usuario do sistema
        String usuario_data = Global.Usuario.nome + " - ";
        // Results in the user's name, " - ", and the current date as formatted by
        // Util.parseSqlToBrDate.
        usuario_data += Util.parseSqlToBrDate(new Date());

        // The title shows the period strings exactly as passed to the constructor, as in "PERIODO:
        // <data1> a <data2>".
        parametros.put("titulo", "PERIODO: " + data1 + " a " + data2);
        parametros.put("municipio", cidade);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("orgao", orgao);
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        if (brasao_bytes != null) {
            parametros.put("img", gif_data);
        }

        JasperPrint impressao = null;
        try {
            // The compiled template is loaded from the classpath. Any exception from filling,
            // viewing or printing is caught below, shown in an error dialog and logged.
            InputStream input = this.getClass().getResourceAsStream("/rpt/fichadespesa.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);

            if (ver_tela) {
                // The second argument false means closing the viewer window does not exit the
                // application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);

            } else {

                // The dialog is hidden only before direct printing; in the viewer branch it stays
                // up until the dispose below.
                progress.setVisible(false);

                // Passing false prints without showing a print dialog.
                JasperPrintManager.printReport(impressao, false);
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        // Runs after the try/catch, so the dialog is released whether the report succeeded or
        // failed.
        progress.dispose();

    }

    /**
     * Returns one Tabela per movement, ordered by ficha and then by date, type and id, or a single
     * placeholder row for a ficha with no movement in the period. Example: dotação 1000, 300
     * empenhado and 100 paid before data1 give saldo 700 and divida 200. An empenho of 50 then
     * gives empenho total 350, saldo 650 and divida 250. A payment of 80 gives pago total 180 and
     * divida 170, and a credit of 200 gives saldo 850 and dotação total 1200.
     */
    public List getRelatorio(Map param) {

        List lista = new ArrayList();
        double total_empenho = 0, total_saldo = 0, total_divida = 0, total_pagto = 0, total_orcada = 0;

        // Selects the fichas of the current exercise and organ in the range, with the unit, its
        // parent unit, the expense nature, the funcional code, the project and the budgeted value.
        // Because every join is INNER, a ficha lacking any joined row is left out of the report.
        String sql = "SELECT FH.ID_FICHA, FH.ID_UNIDADE, U.NOME AS UNIDADE, D.ID_DESPESA, D.NOME AS DESPESA, FH.VL_ORCADA, EX.ID_UNIDADE AS ID_EXECUTORA, EX.NOME AS EXECUTORA, \n"
                + "F.ID_FUNCAO||SF.ID_FUNCAO||P.ID_PROGRAMA||' '||P.NOME AS FUNCIONAL, PR.ID_PROJETO||' '||PR.NOME AS PROJETO, FH.ID_ORGAO\n"
                + "FROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n"
                + "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = FH.ID_UNIDADE AND U.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_UNIDADE EX ON EX.ID_UNIDADE = U.ID_PARENTE AND EX.ID_EXERCICIO = U.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_PROGRAMA P ON P.ID_PROGRAMA = FH.ID_PROGRAMA AND P.ID_REGFUNCAO = FH.ID_REGFUNCAO AND P.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = P.ID_REGFUNCAO\n"
                + "INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = SF.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_PROJETO PR ON PR.ID_PROJETO = FH.ID_PROJETO AND PR.ID_ORGAO = FH.ID_ORGAO AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "WHERE FH.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "AND FH.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "AND FH.ID_FICHA BETWEEN " + ficha1 + " AND " + ficha2 + "\n"
                + "ORDER BY FH.ID_FICHA";
        System.out.println(sql);
        EddyDataSource.Query qry_ficha = acesso.newQuery(sql);

        // The progress value is set before the increment, so it goes from 0 to rowCount - 1.
        progress.setMaxProgress(qry_ficha.getRowCount());
        int i = 0;
        while (qry_ficha.next()) {
            progress.setProgress(i);
            i++;
            // Totals are reset for each ficha, so running balances never carry over from one ficha
            // to the next.
            total_empenho = 0;
            total_saldo = 0;
            total_divida = 0;
            total_pagto = 0;
            total_orcada = 0;

            // Only element 0 (the budgeted value plus Funcao.getSaldoCredito up to data1) is used
            // here; element 1 is ignored.
            double[] orcada = getDotacao(Global.Orgao.id, Global.exercicio, qry_ficha.getInt("ID_FICHA"), Util.parseSqlDate(data1, Global.gAcesso.getSgbd()));
            double vl_orcada = orcada[0];

            // The UNION merges three sources into one column layout, and the column names come
            // from the first SELECT. TIPO '0' is EMO/EOA empenhos. TIPO '1' is payments on
            // EMO/EOA/SEO/SOA empenhos, with ANULACAO in the TIPO_DESPESA column. TIPO '2' is
            // credits, with the credit id in the first column and placeholder number and name.
            // ORDER BY 3,2,1 sorts by date, then type, then id, so on the same day empenhos come
            // before payments and payments before credits. UNION without ALL also drops identical
            // rows.
            sql = "SELECT E.ID_REGEMPENHO, '0' AS TIPO, E.DATA, cast(E.ID_EMPENHO as integer) as ID_EMPENHO, E.ID_FICHA, cast(E.TIPO_DESPESA as varchar(3)) as TIPO_DESPESA,\n"
                    + "cast(F.NOME as varchar(120)) as NOME, E.VALOR FROM CONTABIL_EMPENHO E\n"
                    + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                    + "WHERE E.TIPO_DESPESA IN ('EMO', 'EOA') AND E.ID_FICHA = " + qry_ficha.getInt("ID_FICHA") + "\n"
                    + "AND E.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + "\n"
                    + "AND E.ID_EXERCICIO = " + Global.exercicio + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "UNION"
                    + "\nSELECT P.ID_PAGTO, '1' AS TIPO, P.DATA, cast(E.ID_EMPENHO as integer), E.ID_FICHA, cast(P.ANULACAO as varchar(3)), cast(F.NOME as varchar(120)), P.VALOR FROM CONTABIL_PAGAMENTO P"
                    + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO"
                    + "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO"
                    + "\nWHERE E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND E.ID_FICHA = " + qry_ficha.getInt("ID_FICHA") + "\n"
                    + "AND P.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd()) + "\n"
                    + "AND P.ID_EXERCICIO = " + Global.exercicio + " AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "UNION"
                    + "\nSELECT C.ID_CREDITO, '2' AS TIPO, C.DATA, cast(0 as integer), C.ID_FICHA, cast('0' as varchar(3)), cast(' ' as varchar(120)), C.VALOR FROM CONTABIL_CREDITO C"
                    + "\nINNER JOIN CONTABIL_DECRETO D ON D.ID_DECRETO = C.ID_DECRETO AND D.ID_ORGAO = C.ID_ORGAO AND D.ID_EXERCICIO = C.ID_EXERCICIO AND D.ID_TIPOCRED = C.ID_TIPOCRED AND D.CREDITO_ADICIONAL = C.CREDITO_ADICIONAL"
                    + "\nWHERE C.ID_FICHA = " + qry_ficha.getInt("ID_FICHA")
                    + "\nAND C.DATA BETWEEN " + Util.parseSqlDate(data1, Global.gAcesso.getSgbd()) + " AND " + Util.parseSqlDate(data2, Global.gAcesso.getSgbd())
                    + "\nAND C.ID_EXERCICIO = " + Global.exercicio + " AND C.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nORDER BY 3,2,1";
            System.out.println(sql);
            EddyDataSource.Query qry = acesso.newQuery(sql);

            // The dotação running total starts from the opening value, which already includes the
            // credits counted by getDotacao before data1.
            total_orcada = vl_orcada;

            Tabela tab = new Tabela();

            // This next() is only a test for movement, but it consumes the first row.
            if (!qry.next()) {

                // With no movement, one row carries the opening balances only: saldo is dotação
                // minus prior empenhos, and divida is prior empenhos minus prior payments.
                // vl_total_dotacao is set to 0 on this row.
                tab = new Tabela();
                tab.setDotacao(vl_orcada);
                tab.setFicha(Util.mascarar("0000", qry_ficha.getString("ID_FICHA")));
                tab.setFuncional(qry_ficha.getString("FUNCIONAL"));
                tab.setProjeto(qry_ficha.getString("PROJETO"));
                tab.setExecutora(Util.mascarar("##.##.##", qry_ficha.getString("ID_UNIDADE")) + " " + qry_ficha.getString("UNIDADE"));
                tab.setUnidade(Util.mascarar("##.##.##", qry_ficha.getString("ID_EXECUTORA")) + " " + qry_ficha.getString("EXECUTORA"));
                tab.setNatureza(Util.mascarar("#.#.##.##", qry_ficha.getString("ID_DESPESA")) + " " + qry_ficha.getString("DESPESA"));
                tab.setExercicio(String.valueOf(Global.exercicio));
                tab.setMes("");
                tab.setEmpenho(0);
                tab.setHistorico("NÃO HOUVE MOVIMENTAÇÃO NESTE PERÍODO");
                total_empenho = getEmpenho(qry_ficha.getInt("ID_FICHA"), Util.parseSqlDate(data1, Global.gAcesso.getSgbd()));
                tab.setEmpenho_total(total_empenho);
                tab.setSaldo(vl_orcada - total_empenho);
                total_pagto = getPagamento(qry_ficha.getInt("ID_FICHA"), Util.parseSqlDate(data1, Global.gAcesso.getSgbd()));
                tab.setPago_total(total_pagto);
                total_divida = total_empenho - total_pagto;
                tab.setDivida(total_divida);
                tab.setVl_total_empenho(total_empenho);
                tab.setVl_total_saldo(vl_orcada - total_empenho);
                tab.setVl_total_divida(total_divida);
                tab.setVl_total_pagto(total_pagto);
                tab.setVl_total_dotacao(0);

                lista.add(tab);

            } else {

                // The query is run again so the loop below starts from the first row that the test
                // above consumed.
                qry = acesso.newQuery(sql);
                // Opening balances come from movements dated strictly before data1, so period rows
                // start from the state at the start of the period.
                total_empenho = getEmpenho(qry_ficha.getInt("ID_FICHA"), Util.parseSqlDate(data1, Global.gAcesso.getSgbd()));
                total_saldo = vl_orcada - total_empenho;
                total_pagto = getPagamento(qry_ficha.getInt("ID_FICHA"), Util.parseSqlDate(data1, Global.gAcesso.getSgbd()));
                total_divida = total_empenho - total_pagto;

                // Every row repeats the ficha's header fields, presumably so the template can
                // group on them, and adds the movement's day and month abbreviation.
                while (qry.next()) {
                    tab = new Tabela();
                    tab.setDotacao(vl_orcada);
                    tab.setFicha(Util.mascarar("0000", qry_ficha.getString("ID_FICHA")));
                    tab.setFuncional(qry_ficha.getString("FUNCIONAL"));
                    tab.setProjeto(qry_ficha.getString("PROJETO"));
                    tab.setExecutora(Util.mascarar("##.##.##", qry_ficha.getString("ID_UNIDADE")) + " " + qry_ficha.getString("UNIDADE"));
                    tab.setUnidade(Util.mascarar("##.##.##", qry_ficha.getString("ID_EXECUTORA")) + " " + qry_ficha.getString("EXECUTORA"));
                    tab.setNatureza(Util.mascarar("#.#.##.##", qry_ficha.getString("ID_DESPESA")) + " " + qry_ficha.getString("DESPESA"));
                    tab.setDia(Util.getDia(qry.getDate("DATA")));
                    tab.setMes(getNomeMes(Util.getMes(qry.getDate("DATA"))));
                    tab.setExercicio(String.valueOf(Global.exercicio));

                    // Only the running totals touched by this movement type change; the others
                    // keep their values from earlier rows.
                    if (qry.getInt("TIPO") == 0) {
                        tab.setEmpenho(qry.getDouble("VALOR"));
                        // The history reads as the getHistorico label, then the empenho number
                        // formatted with pattern "0000", a space and the supplier name.
                        tab.setHistorico(getHistorico(qry.getInt("TIPO"), qry.getString("TIPO_DESPESA")) + Util.formatar("0000", qry.getInt("ID_EMPENHO")) + " " + qry.getString("NOME"));
                        // VALOR is added as stored for both EMO and EOA, so any sign difference
                        // between them must come from the data.
                        total_empenho += qry.getDouble("VALOR");
                        tab.setEmpenho_total(total_empenho);
                        total_saldo -= qry.getDouble("VALOR");
                        total_divida += qry.getDouble("VALOR");
                        tab.setSaldo(total_saldo);
                        tab.setDivida(total_divida);
                    } else if (qry.getInt("TIPO") == 1) {
                        // A payment lowers divida by its value and leaves saldo unchanged.
                        tab.setPago(qry.getDouble("VALOR"));
                        tab.setHistorico(getHistorico(qry.getInt("TIPO"), qry.getString("TIPO_DESPESA")) + Util.formatar("0000", qry.getInt("ID_EMPENHO")) + " " + qry.getString("NOME"));
                        total_pagto += qry.getDouble("VALOR");
                        total_divida -= qry.getDouble("VALOR");
                        tab.setPago_total(total_pagto);
                        tab.setDivida(total_divida);
                    } else if (qry.getInt("TIPO") == 2) {
                        tab.setOrcada(qry.getDouble("VALOR"));
                        // For credits the first union column holds ID_CREDITO, and it is read
                        // under the first SELECT's column name ID_REGEMPENHO.
                        tab.setHistorico(getCredito(qry.getInt("ID_REGEMPENHO")));
                        // A credit raises both the available saldo and the dotação total.
                        total_saldo += qry.getDouble("VALOR");
                        total_orcada += qry.getDouble("VALOR");
                        tab.setSaldo(total_saldo);
                    }
                    // The vl_total_* fields hold the state after this row, so the last row of each
                    // ficha carries its closing totals.
                    tab.setVl_total_empenho(total_empenho);
                    tab.setVl_total_saldo(total_saldo);
                    tab.setVl_total_divida(total_divida);
                    tab.setVl_total_pagto(total_pagto);
                    tab.setVl_total_dotacao(total_orcada);
                    lista.add(tab);
                }
            }

        }
        return lista;
    }

    /**
     * Returns an array of length two. Element 0 is the ficha's VL_ORCADA (0 if the ficha has no
     * row) plus Funcao.getSaldoCredito for the same date. Element 1 is the sum of EMO/EOA empenhos
     * dated strictly before data. data must already be a SQL literal, because it is concatenated
     * into the query as is.
     */
    public double[] getDotacao(String id_orgao, int id_exercicio, int id_ficha, String data) {

        double[] out = new double[2];

        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "WHERE E.ID_FICHA = " + id_ficha
                + " AND E.ID_EXERCICIO = " + id_exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND E.TIPO_DESPESA IN ('EMO', 'EOA') "
                + "AND E.DATA < " + data;

        EddyDataSource.Query qry = acesso.newQuery(sql);
        double vl_gasto = 0;
        if (qry.next()) {
            vl_gasto = qry.getDouble(1);
        }

        sql = "SELECT F.VL_ORCADA FROM CONTABIL_FICHA_DESPESA F\n"
                + "WHERE F.ID_FICHA = " + id_ficha
                + " AND F.ID_EXERCICIO = " + id_exercicio
                + " AND F.ID_ORGAO = " + Util.quotarStr(id_orgao);
        qry = acesso.newQuery(sql);
        double vl_orcada = 0;
        if (qry.next()) {
            vl_orcada = qry.getDouble(1);
        }

        double vl_credito = Funcao.getSaldoCredito(acesso, id_orgao, id_exercicio, id_ficha, data);

        out[0] = vl_orcada + vl_credito;
        out[1] = vl_gasto;

        return out;

    }

    /**
     * Sums the EMO/EOA empenhos of ficha id dated strictly before data, for the current exercise
     * and organ; it returns 0 when the query yields no row.
     */
    private double getEmpenho(int id, String data) {

        double total_empenho = 0;

        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E\n"
                + "WHERE E.ID_FICHA = " + id
                + " AND E.ID_EXERCICIO = " + Global.exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.TIPO_DESPESA IN ('EMO', 'EOA')"
                + "AND E.DATA < " + data;
        EddyDataSource.Query qry_empenho = acesso.newQuery(sql);
        if (qry_empenho.next()) {
            total_empenho = qry_empenho.getDouble(1);
        }
        return total_empenho;
    }

    /**
     * Sums payments dated strictly before data on empenhos of ficha id with types EMO, EOA, SEO or
     * SOA. Exercise and organ are filtered on the empenho, not on the payment, and it returns 0
     * when no row comes back.
     */
    private double getPagamento(int id, String data) {

        double total_pagto = 0;

        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P\n"
                + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "WHERE E.ID_FICHA = " + id
                + " AND E.ID_EXERCICIO = " + Global.exercicio
                + " AND E.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA')"
                + "AND P.DATA < " + data;
        EddyDataSource.Query qry_pagto = acesso.newQuery(sql);
        if (qry_pagto.next()) {
            total_pagto = qry_pagto.getDouble(1);
        }

        return total_pagto;

    }

    /**
     * Builds the history text for a credit from the credit type name in upper case and the masked
     * decree number. Example: a seven-character decree id gives three '#' and then the mask
     * "###/####". With no matching row it returns "CREDITO/ANULACAO". Any exception, including a
     * null decree id, is reported through Util.erro and yields null.
     */
    private String getCredito(int id) {
        try {
            // CREDITO/ANULACAO
            String sql = "SELECT T.NOME, D.ID_DECRETO FROM CONTABIL_CREDITO C \n"
                    + "INNER JOIN CONTABIL_DECRETO D ON D.ID_DECRETO = C.ID_DECRETO AND D.ID_TIPOCRED = C.ID_TIPOCRED AND D.CREDITO_ADICIONAL = C.CREDITO_ADICIONAL AND D.ID_LEI = C.ID_LEI \n"
                    + "INNER JOIN CONTABIL_TIPO_CREDITO T ON T.ID_TIPOCRED = D.ID_TIPOCRED \n"
                    + "WHERE C.ID_CREDITO = " + id;
            ResultSet rs = acesso.createEddyStatement().executeQuery(sql);
            Statement st = rs.getStatement();
            try {
            String maskDecreto = "";
            if (rs.next()) {
                String decreto = rs.getString("ID_DECRETO");
                // Adds one '#' for each character beyond the last four, so an id of four or fewer
                // characters gives only "/####".
                for (int x = 0; x < decreto.length() - 4;x++){
                    maskDecreto = maskDecreto + "#";
                }                
                return rs.getString("NOME").toUpperCase() + " " + Util.mascarar(maskDecreto + "/####", rs.getString("ID_DECRETO"));
            }
            else{
                return "CREDITO/ANULACAO";
            }
            } finally {
                // Both the ResultSet and the Statement that produced it are closed, whether a
                // value was returned or not.
                rs.close();
                if (st != null) {
                    st.close();
                }
            }
        } catch (Exception ex) {
            Util.erro("Falha ao gerar relatório", ex);
            return null;
        }
    }

    /**
     * Maps a union TIPO and its TIPO_DESPESA column to a history label. For 0, "EMO" gives an
     * empenho label and anything else an annulled-empenho label. For 1 or 5, a trimmed "N" gives a
     * paid label and anything else an annulled-payment label. Any other id returns "". The two
     * "ANULADO" labels have no trailing space, so the number that follows is joined directly.
     */
    private String getHistorico(int id, String tipo) {

        if (id == 0) {        // EMPENHOS
            if (tipo.equals("EMO")) {
                return "EMPENHO No. ";
            } else {
                return "ANULADO EMPENHO No.";
            }
        } else if (id == 1) { // PAGAMENTOS
            if (tipo.trim().equals("N")) {
                return "PAGO EMPENHO No. ";
            } else {
                return "ANULADO PAGTO EMPENHO No.";
            }
        } else if (id == 5) {
            if (tipo.trim().equals("N")) {
                return "PAGO EMPENHO No. ";
            } else {
                return "ANULADO PAGTO EMPENHO No.";
            }
        }
        return "";
    }

    /**
     * Maps 1 to 12 to Portuguese three-letter month abbreviations and returns "" for any other
     * value.
     */
    private String getNomeMes(int mes) {
        switch (mes) {
            case 1:
                return "JAN";
            case 2:
                return "FEV";
            case 3:
                return "MAR";
            case 4:
                return "ABR";
            case 5:
                return "MAI";
            case 6:
                return "JUN";
            case 7:
                return "JUL";
            case 8:
                return "AGO";
            case 9:
                return "SET";
            case 10:
                return "OUT";
            case 11:
                return "NOV";
            case 12:
                return "DEZ";
            default:
                return "";
        }
    }

    /**
     * One report row, read through its getters by JRBeanCollectionDataSource, so template fields
     * match these property names, for example getVl_total_empenho for vl_total_empenho. It is a
     * non-static inner class, so each instance belongs to an outer RptFichaDespesa.
     */
    public class Tabela {

        private String ficha;
        private int dia;
        private String mes;
        private String exercicio;
        private String funcional;
        private String unidade;
        private String executora;
        private String natureza;
        private String projeto;
        private String historico;
        /**
         * Value of a credit row (TIPO 2) only; other rows keep 0.
         */
        private double orcada;
        /**
         * Value of an empenho row only; pago holds a payment row's value in the same way.
         */
        private double empenho;
        /**
         * Running empenho total for the ficha, including empenhos before data1.
         */
        private double empenho_total;
        /**
         * Running available balance: dotação plus credits minus empenhos.
         */
        private double saldo;
        private double pago;
        private double pago_total;
        /**
         * Running unpaid amount: empenhos minus payments.
         */
        private double divida;
        /**
         * Opening dotação of the ficha, the same on every row of that ficha.
         */
        private double dotacao;
        /* para os totais finais */
        private double vl_total_empenho;
        private double vl_total_saldo;
        private double vl_total_pagto;
        private double vl_total_divida;
        private double vl_total_dotacao;

        public String getFicha() {
            return ficha;
        }

        public void setFicha(String ficha) {
            this.ficha = ficha;
        }

        public int getDia() {
            return dia;
        }

        public void setDia(int dia) {
            this.dia = dia;
        }

        public String getMes() {
            return mes;
        }

        public void setMes(String mes) {
            this.mes = mes;
        }

        public String getExercicio() {
            return exercicio;
        }

        public void setExercicio(String exercicio) {
            this.exercicio = exercicio;
        }

        public String getFuncional() {
            return funcional;
        }

        public void setFuncional(String funcional) {
            this.funcional = funcional;
        }

        public String getUnidade() {
            return unidade;
        }

        public void setUnidade(String unidade) {
            this.unidade = unidade;
        }

        public String getExecutora() {
            return executora;
        }

        public void setExecutora(String executora) {
            this.executora = executora;
        }

        public String getNatureza() {
            return natureza;
        }

        public void setNatureza(String natureza) {
            this.natureza = natureza;
        }

        public String getProjeto() {
            return projeto;
        }

        public void setProjeto(String projeto) {
            this.projeto = projeto;
        }

        public String getHistorico() {
            return historico;
        }

        public void setHistorico(String historico) {
            this.historico = historico;
        }

        public double getOrcada() {
            return orcada;
        }

        public void setOrcada(double orcada) {
            this.orcada = orcada;
        }

        public double getEmpenho() {
            return empenho;
        }

        public void setEmpenho(double empenho) {
            this.empenho = empenho;
        }

        public double getEmpenho_total() {
            return empenho_total;
        }

        public void setEmpenho_total(double empenho_total) {
            this.empenho_total = empenho_total;
        }

        public double getSaldo() {
            return saldo;
        }

        public void setSaldo(double saldo) {
            this.saldo = saldo;
        }

        public double getPago() {
            return pago;
        }

        public void setPago(double pago) {
            this.pago = pago;
        }

        public double getPago_total() {
            return pago_total;
        }

        public void setPago_total(double pago_total) {
            this.pago_total = pago_total;
        }

        public double getDivida() {
            return divida;
        }

        public void setDivida(double divida) {
            this.divida = divida;
        }

        public double getDotacao() {
            return dotacao;
        }

        public void setDotacao(double dotacao) {
            this.dotacao = dotacao;
        }

        public double getVl_total_empenho() {
            return vl_total_empenho;
        }

        public void setVl_total_empenho(double vl_total_empenho) {
            this.vl_total_empenho = vl_total_empenho;
        }

        public double getVl_total_saldo() {
            return vl_total_saldo;
        }

        public void setVl_total_saldo(double vl_total_saldo) {
            this.vl_total_saldo = vl_total_saldo;
        }

        public double getVl_total_pagto() {
            return vl_total_pagto;
        }

        public void setVl_total_pagto(double vl_total_pagto) {
            this.vl_total_pagto = vl_total_pagto;
        }

        public double getVl_total_divida() {
            return vl_total_divida;
        }

        public void setVl_total_divida(double vl_total_divida) {
            this.vl_total_divida = vl_total_divida;
        }

        public double getVl_total_dotacao() {
            return vl_total_dotacao;
        }

        public void setVl_total_dotacao(double vl_total_dotacao) {
            this.vl_total_dotacao = vl_total_dotacao;
        }

    }
}
