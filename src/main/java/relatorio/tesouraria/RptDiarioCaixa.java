/*
 * Builds the daily cash bulletin report with JasperReports, one block of rows per CONTABIL_CAIXA
 * entry in the caller's date range. exibirRelatorio gathers organization, signature and user
 * parameters, calls getDetalhes for the rows, fills /rpt/diariocaixa.jasper and then shows or
 * prints it. For each cash day, getDetalhes sets the fields data, brData and num_boletim before
 * any other query runs. The saldo, Soma_ and Total_ helpers and each new Tabela read those fields,
 * so they only give meaningful results inside that loop. Receipts fill the left columns and
 * expenses the right columns of the same Tabela rows, which SubRptDataSource serves to the report
 * by field name.
 */
package relatorio.tesouraria;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptDiarioCaixa {

    /**
     * Database access used by every query here: getQuery returns a JDBC ResultSet, while newQuery,
     * getVector and getMatrizPura return their own result types.
     */
    private Acesso acesso;
    /**
     * Opened by the constructor, scaled and advanced in getDetalhes, shown again while printing,
     * and disposed at the end of exibirRelatorio on both the success path and the error path.
     */
    private DlgProgresso progress;
    private String cmd = "";
    /**
     * SQL text placed directly after "DATA between" in getDetalhes and inserted as is, so the
     * caller must pass both bounds in SQL form, joined by "and".
     */
    private String where = "";
    /**
     * True opens the filled report in a viewer window; false sends it straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * Starts as the caller's date, which exibirRelatorio passes to the report as the "data"
     * parameter. getDetalhes then overwrites it with each cash day wrapped in single quotes, the
     * form that every date filter below appends to its SQL.
     */
    private String data;
    /**
     * Current cash day converted by Util.parseSqlToBrDate. It is copied into each new Tabela and
     * used by Total_Receita and Total_Pagto to find the month.
     */
    private String brData;
    /**
     * Current ID_CAIXA formatted with the mask "0000" and copied into each new Tabela as its
     * bulletin number.
     */
    private String num_boletim;

    /**
     * The progress dialog is raised here, before exibirRelatorio runs, so it stays visible for the
     * whole time the queries take.
     */
    public RptDiarioCaixa(Dialog dlg, Acesso a, String where, boolean visualizar, String data) {
        acesso = a;
        ver_tela = visualizar;
        this.where = where;
        this.data = data;

        progress = new eddydata.modelo.janela.DlgProgresso(dlg, 0, 0);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once, so its label appears before the database work starts.
        progress.update(progress.getGraphics());
    }

    /**
     * Esta função executa o relatório no modo relatório(print)/browser
     */
    public void exibirRelatorio() {
        // Runs the whole report: parameters first, then rows from getDetalhes, then fill and
        // output. Any exception while filling, viewing or printing is caught, shown in a dialog
        // and logged, and the progress dialog is closed either way.
        InputStream gif_data = null;
        String orgao = "";
        String estado = "";
        String setor = "";
        String sql = "";
        String strorg = "";
        // Report parameters keyed by the names the compiled layout reads. A key that is left out,
        // such as logo when no coat of arms was read, reaches the report as an absent parameter.
        Map parametros = new HashMap();

        // Saved before getDetalhes runs, because getDetalhes overwrites the data field with each
        // cash day. Without this copy the report would receive the last processed day in quoted
        // SQL form instead of the caller's value.
        String dataRelatorio = data;
        // All rows are built up front. For a range of several cash days, the list holds each day's
        // block in ID_CAIXA order.
        List lista = getDetalhes();
        SubRptDataSource ds = new SubRptDataSource(lista);

        sql = "SELECT ID_ORGAO, NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO "
                + "WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {
            // If no organization row comes back, the getters throw and the catch only logs it.
            // orgao, estado and the image bytes then keep their empty values and the report still
            // fills.
            qry.next();
            strorg = Util.mascarar("##.##.##", qry.getString(1));
            strorg += " - " + qry.getString(2);
            brasao_bytes = qry.getBytes(3);
            orgao = qry.getString(2);
            estado = qry.getString(5);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        // The image is decoded only when bytes were read; the same null check guards the logo
        // parameter further down.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        // Footer text: the logged user's name, a dash and the current date as formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // Three signer names and roles come from the current exercise's row and are passed under
        // matching parameter names.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3 FROM "
                + "EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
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
        parametros.put("orgao", orgao);
        if (brasao_bytes != null) {
            parametros.put("logo", brasao.getImage());
        }
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("estado", estado);
        parametros.put("setor", setor);
        parametros.put("data", dataRelatorio);

        JasperPrint impressao = null;
        try {
            // The compiled layout is loaded from the classpath, and SubRptDataSource supplies the
            // detail rows.
            impressao = JasperFillManager.fillReport(this.getClass().getResourceAsStream("/rpt/diariocaixa.jasper"),
                    parametros, ds);
            // Passing false as JasperViewer's second argument keeps the application running when
            // the viewer window is closed.
            if (ver_tela) {
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // printReport with false prints to the default printer without a print dialog, so
                // the progress dialog is shown again for the wait.
                progress.setVisible(true);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        // When the viewer is used, it stays open on its own after the progress dialog closes.
        progress.dispose();
    }

    /**
     * Monta as linhas do boletim diario de caixa para cada data do periodo,
     * com receitas e despesas lado a lado
     */
    public List getDetalhes() {
        // Builds every report row. For each cash day it runs one receipts query and one expenses
        // query, lays their results side by side and wraps them in balance rows. This first query
        // lists the cash days of the organization and exercise in the range; ORDER BY 2 sorts them
        // by ID_CAIXA, so bulletins follow their numbers rather than their dates.
        String sql = "select DATA, ID_CAIXA from CONTABIL_CAIXA "
                + "where DATA between " + where + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " and " + "ID_EXERCICIO = " + Global.exercicio + " ORDER BY 2";
        // Each element is an Object[] with DATA at index 0 and ID_CAIXA at index 1.
        Vector<Object[]> datas = acesso.getVector(sql);

        // Concatenation of the row lists of all cash days, in loop order.
        List<Tabela> todos = new LinkedList();
        for (Object[] l : datas) {
            // pa and pb are the row indexes of the receipt column and the expense column in this
            // day's list. They advance independently: whichever column runs ahead appends new
            // rows, and the other column later fills them in.
            int pa = 0;
            int pb = 0;
            List<Tabela> lista = new LinkedList();
            // Sets the shared date for this day. saldoAnterior, saldoAtual, getTotal and the
            // totals on the closing row all read this field, so it must be assigned before any of
            // them runs.
            data = "'" + l[0] + "'";
            brData = Util.parseSqlToBrDate(l[0]);
            // Assigned before any Tabela of this day is created, because Tabela copies brData and
            // num_boletim when it is constructed.
            num_boletim = Util.formatar("0000", Util.extrairInteiro(l[1]));

            // Receipts of the day as (code, name, amount) rows. Code 10 climbs four parent levels
            // from the ficha's revenue S to U and groups by U; 20 groups extra-budget entries by
            // their extra ficha; 30 sums withdrawals (ESPECIE 'R'); 40 negates annulled payments
            // per supplier; 31 sums transfers into this organization from another. Because the
            // codes are strings, ORDER BY 1, 2 gives the order 10, 20, 30, 31, 40, with each
            // code's rows contiguous and sorted by name. The layout loop relies on that contiguity
            // to write one header per code.
            sql = "SELECT '10', U.NOME, SUM(L.VALOR) "
                    + "\nFROM CONTABIL_LANCTO_RECEITA L "
                    + "\nLEFT JOIN CONTABIL_FICHA_RECEITA FH ON FH.ID_FICHA = L.ID_FICHA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO "
                    + "\nLEFT JOIN CONTABIL_RECEITA S ON S.ID_REGRECEITA = FH.ID_REGRECEITA "
                    + "\nLEFT JOIN CONTABIL_RECEITA A ON A.ID_REGRECEITA = S.ID_PARENTE "
                    + "\nLEFT JOIN CONTABIL_RECEITA R ON R.ID_REGRECEITA = A.ID_PARENTE "
                    + "\nLEFT JOIN CONTABIL_RECEITA F ON F.ID_REGRECEITA = R.ID_PARENTE "
                    + "\nLEFT JOIN CONTABIL_RECEITA U ON U.ID_REGRECEITA = F.ID_PARENTE "
                    + "\nWHERE L.TIPO = 'REO' AND L.DATA = " + data
                    + " AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY U.ID_RECEITA, U.NOME"
                    + "\nUNION"
                    + "\nSELECT '20', FH.NOME, SUM(L.VALOR) "
                    + "\nFROM CONTABIL_LANCTO_RECEITA L "
                    + "\nLEFT JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = L.ID_EXTRA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO AND FH.TIPO_FICHA = L.TIPO_FICHA "
                    + "\nWHERE L.TIPO = 'REE' AND L.DATA = " + data
                    + " AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY FH.ID_EXTRA, FH.NOME"
                    + "\nUNION"
                    + "\nSELECT '30', C.ID_CONTA||' '||C.NOME, SUM(M.VALOR) "
                    + "\nFROM CONTABIL_MOVIMENTO_BANCO M "
                    + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "
                    + "\nWHERE M.TRANSF_ANTERIOR = 'N' AND C.TIPO_CONTA <> 'C' AND M.ESPECIE = 'R' "
                    + "\nAND M.DATA = " + data
                    + " AND M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY C.ID_CONTA, C.NOME"
                    + "\nUNION"
                    + "\nSELECT '40', F.NOME, SUM(P.VALOR * -1) "
                    + "\nFROM CONTABIL_PAGAMENTO P "
                    + "\nLEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                    + "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                    + "\nWHERE P.ANULACAO = 'S' AND P.DATA = " + data
                    + " AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY F.ID_FORNECEDOR, F.NOME"
                    + "\nUNION"
                    + "\nSELECT '31', C.ID_CONTA||' '||C.NOME, SUM(M.VALOR) "
                    + "\nFROM CONTABIL_TRANSF_BANCARIA M "
                    + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA_DESTINO AND C.ID_ORGAO = M.ID_ORGAO "
                    + "\nWHERE M.ID_DESTINO = " + Util.quotarStr(Global.Orgao.id)
                    + " AND M.ID_ORIGEM <> " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND M.DATA = " + data
                    + " AND M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY C.ID_CONTA, C.NOME"
                    + "\nORDER BY 1, 2";
            Vector matriz = acesso.getMatrizPura(sql);

            // Expenses of the day in the same three-column shape. Codes 50, 60 and 70 are
            // non-annulled payments split by TIPO_DESPESA into budgetary, extra-budget and restos
            // a pagar; 80 sums deposits (ESPECIE 'D'); 90 negates the revenue annulments ROA and
            // REA per account; 81 sums transfers from this organization to another. ORDER BY 1
            // compares the codes as strings, giving 50, 60, 70, 80, 81, 90; within a code the
            // names are not ordered.
            sql = "SELECT '50', CAST(E.ID_EMPENHO||' '||F.NOME AS VARCHAR(100)), SUM(P.VALOR) "
                    + "\nFROM CONTABIL_PAGAMENTO P "
                    + "\nLEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                    + "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                    + "\nWHERE P.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EMO', 'SEO') "
                    + "\nAND P.DATA = " + data
                    + " AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY E.ID_EMPENHO, F.NOME"
                    + "\nUNION"
                    + "\nSELECT '60', E.ID_EMPENHO||' '||F.NOME, SUM(P.VALOR) "
                    + "\nFROM CONTABIL_PAGAMENTO P "
                    + "\nLEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                    + "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                    + "\nWHERE P.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EME', 'SEE') "
                    + "\nAND P.DATA = " + data
                    + " AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY E.ID_EMPENHO, F.NOME"
                    + "\nUNION"
                    + "\nSELECT '70', E.ID_EMPENHO||' '||F.NOME, SUM(P.VALOR) "
                    + "\nFROM CONTABIL_PAGAMENTO P "
                    + "\nLEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                    + "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                    + "\nWHERE P.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EMR', 'SER') "
                    + "\nAND P.DATA = " + data
                    + " AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY E.ID_EMPENHO, F.NOME"
                    + "\nUNION"
                    + "\nSELECT '80', C.ID_CONTA||' '||C.NOME, SUM(M.VALOR) "
                    + "\nFROM CONTABIL_MOVIMENTO_BANCO M "
                    + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "
                    + "\nWHERE M.TRANSF_ANTERIOR = 'N' AND C.TIPO_CONTA <> 'C' AND M.ESPECIE = 'D'"
                    + "\nAND M.DATA = " + data
                    + " AND M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY C.ID_CONTA, C.NOME"
                    + "\nUNION"
                    + "\nSELECT '90', C.ID_CONTA||' '||C.NOME, SUM(L.VALOR * -1) "
                    + "\nFROM CONTABIL_LANCTO_RECEITA L "
                    + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = L.ID_CONTA AND C.ID_ORGAO = L.ID_ORGAO "
                    + "\nWHERE L.TIPO IN ('ROA', 'REA') AND L.DATA = " + data
                    + " AND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY C.ID_CONTA, C.NOME"
                    + "\nUNION"
                    + "\nSELECT '81', C.ID_CONTA||' '||C.NOME, SUM(M.VALOR) "
                    + "\nFROM CONTABIL_TRANSF_BANCARIA M "
                    + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA_ORIGEM AND C.ID_ORGAO = M.ID_ORGAO "
                    + "\nWHERE M.ID_ORIGEM = " + Util.quotarStr(Global.Orgao.id)
                    + " AND M.ID_DESTINO <> " + Util.quotarStr(Global.Orgao.id)
                    + "\nAND M.DATA = " + data
                    + " AND M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                    + "\nGROUP BY C.ID_CONTA, C.NOME"
                    + "\nORDER BY 1";
            Vector matriz_desp = acesso.getMatrizPura(sql);

            progress.setMaxProgress(matriz.size() - 1);
            // The loop runs as many times as the longer result list, and the shorter column simply
            // stops filling. For example, with 5 receipt rows and 8 expense rows it runs 8 times.
            int matriz_total = 0;
            if (matriz.size() > matriz_desp.size()) {
                matriz_total = matriz.size();
            } else {
                matriz_total = matriz_desp.size();
            }
            // Header detection looks one row ahead. After each row, tipo_r holds that row's code
            // and tipo_r_prox the next row's code, so on the following pass a mismatch means the
            // current row opens a new code. The starting values 0 and -1 differ, so the first row
            // always gets a header. For codes 10, 10, 20 there is a header before row 0, none
            // before row 1, and a header before row 2.
            int tipo_r = 0;
            int tipo_r_prox = -1;
            int tipo_d = 0;
            int tipo_d_prox = -1;
            double vl_total = 0;

            // When there are no receipts and no expenses, the day yields one blank row. That row
            // still carries the date and bulletin number from its construction, and neither
            // balance block is written.
            if (matriz_total == 0) {
                Tabela tab = new Tabela();
                lista.add(tab);
            } else {

                for (int i = 0; i < matriz_total; i++) {

                    progress.setProgress(i);
                    // Receipt column; skipped once i passes the number of receipt rows.
                    if (i < matriz.size()) {
                        Object[] itm = (Object[]) matriz.get(i);
                        Tabela tab;

                        // When the receipt column is at or past the end of the list, it appends a
                        // fresh row; otherwise it reuses a row the expense column already created.
                        if (lista.size() <= pa) {
                            tab = new Tabela();
                            lista.add(tab);

                            // Only the first receipt row opens the balance block, and at i == 0
                            // the list is always empty, so this branch is taken. The rows come out
                            // as: row 0, "VALORES EM DISPONIBILIDADE" with the previous cash
                            // balance in valor2; row 1, "CAIXA DO DIA ANTERIOR" with the same
                            // amount in valor1; then a fresh row 2 for the first section header. A
                            // day with expenses but no receipts gets no opening block.
                            if (i == 0) {
                                double[] valor = new double[2];
                                valor = saldoAnterior();

                                tab.setReceita("VALORES EM DISPONIBILIDADE");
                                tab.setValor2(Util.extrairDouble(valor[0]));

                                tab = new Tabela();
                                lista.add(tab);
                                pa++;
                                tab.setReceita("   CAIXA DO DIA ANTERIOR");
                                tab.setValor1(Util.extrairDouble(valor[0]));

                                tab = new Tabela();
                                lista.add(tab);
                                pa++;
                            }
                            // A new code gets the section title and section total (valor2 and
                            // valor3) on this row, and the item moves to a new row. Continuing the
                            // opening example, the header lands on row 2, the first item on row 3,
                            // and pa ends at 4.
                            if (tipo_r != tipo_r_prox) {
                                tab.setReceita(getTitulo(Util.extrairInteiro(itm[0])));
                                vl_total = getTotal(Util.extrairInteiro(itm[0]));
                                tab.setValor2(vl_total);
                                tab.setValor3(vl_total);
                                tab = new Tabela();
                                lista.add(tab);
                                pa++;
                            }
                        } else {
                            tab = lista.get(pa);
                            if (tipo_r != tipo_r_prox) {
                                tab.setReceita(getTitulo(Util.extrairInteiro(itm[0])));
                                vl_total = getTotal(Util.extrairInteiro(itm[0]));
                                tab.setValor2(vl_total);
                                tab.setValor3(vl_total);
                                pa++;
                                if (pa >= lista.size()) {
                                    tab = new Tabela();
                                    lista.add(tab);
                                } else {
                                    tab = lista.get(pa);
                                }
                            }
                        }
                        pa++;
                        // Item rows are indented three spaces and upper-cased, with the amount in
                        // valor1.
                        tab.setReceita("   " + Util.extrairStr(itm[1]).toUpperCase());
                        tab.setValor1(Util.extrairDouble(itm[2]));
                        // Records this row's code and peeks at the next row's code for the next
                        // pass. On the last row the code is compared with itself, so no header
                        // follows.
                        tipo_r = Util.extrairInteiro(itm[0]);
                        if (i + 1 < matriz.size()) {
                            Object[] prox = (Object[]) matriz.get(i + 1);
                            tipo_r_prox = Util.extrairInteiro(prox[0]);
                        } else {
                            Object[] prox = (Object[]) matriz.get(i);
                            tipo_r_prox = Util.extrairInteiro(prox[0]);
                        }
                    }

                    // Expense column, built the same way as receipts but using pb, despesa, valor4
                    // for items and valor5 and valor6 for section totals, with no opening block.
                    // When receipts exist, the first pass has already built rows 0 to 3, so the
                    // first expense header lands on row 0 beside the opening balance.
                    if (i < matriz_desp.size()) {
                        Object[] itm_desp = (Object[]) matriz_desp.get(i);

                        Tabela tab;
                        // The expense column has run past the list, so it appends; a header takes
                        // the new row and the item goes on a second appended row.
                        if (lista.size() <= pb) {
                            tab = new Tabela();
                            lista.add(tab);
                            if (tipo_d != tipo_d_prox) {
                                tab.setDespesa(getTitulo(Util.extrairInteiro(itm_desp[0])));
                                vl_total = getTotal(Util.extrairInteiro(itm_desp[0]));
                                tab.setValor5(vl_total);
                                tab.setValor6(vl_total);
                                tab = new Tabela();
                                lista.add(tab);
                                pb++;
                            }
                        } else {
                            tab = lista.get(pb);
                            if (tipo_d != tipo_d_prox) {
                                tab.setDespesa(getTitulo(Util.extrairInteiro(itm_desp[0])));

                                vl_total = getTotal(Util.extrairInteiro(itm_desp[0]));
                                tab.setValor5(vl_total);
                                tab.setValor6(vl_total);
                                pb++;
                                if (pb >= lista.size()) {
                                    tab = new Tabela();
                                    lista.add(tab);
                                } else {
                                    tab = lista.get(pb);
                                }
                            }
                        }

                        pb++;
                        tab.setDespesa("   " + Util.extrairStr(itm_desp[1]).toUpperCase());
                        tab.setValor4(Util.extrairDouble(itm_desp[2]));
                        tipo_d = Util.extrairInteiro(itm_desp[0]);
                        if (i + 1 < matriz_desp.size()) {
                            Object[] prox = (Object[]) matriz_desp.get(i + 1);
                            tipo_d_prox = Util.extrairInteiro(prox[0]);
                        } else {
                            Object[] prox = (Object[]) matriz_desp.get(i);
                            tipo_d_prox = Util.extrairInteiro(prox[0]);
                        }
                    }

                    // After the last pass, the closing rows are appended below whichever column is
                    // longer, not at pb. They are "VALORES EM DISPONIBILIDADE" with the current
                    // cash balance in valor5, then "CAIXA PARA O DIA SEGUINTE" with the same
                    // amount in valor4.
                    if (i + 1 == matriz_total) {
                        double[] valor = new double[2];
                        valor = saldoAtual();

                        Tabela tab = new Tabela();
                        tab.setDespesa("VALORES EM DISPONIBILIDADE");
                        tab.setValor5(valor[0]);
                        lista.add(tab);
                        pb++;
                        tab = new Tabela();
                        tab.setDespesa("   CAIXA PARA O DIA SEGUINTE");
                        tab.setValor4(valor[0]);
                        // total1 to total4 are receipt sums for the earlier months, the month
                        // before the day, the day itself, and extra-budget to date. total5 to
                        // total8 are the same four sums for payments. total9 and total10 are
                        // incoming and outgoing transfers through the day.
                        double total1 = Total_Receita(data, 1);
                        tab.setTotal1(total1);
                        tab.setTotal2(Total_Receita(data, 2));
                        tab.setTotal3(Total_Receita(data, 3));
                        tab.setTotal4(Total_Receita(data, 4));
                        total1 = total_InterAtiva(data);
                        tab.setTotal9(total1);
                        tab.setTotal5(Total_Pagto(data, 1));
                        tab.setTotal6(Total_Pagto(data, 2));
                        tab.setTotal7(Total_Pagto(data, 3));
                        tab.setTotal8(Total_Pagto(data, 4));
                        total1 = total_InterPassiva(data);
                        tab.setTotal10(total1);
                        lista.add(tab);
                        pb++;
                    }
                }
            }
            // Each day's rows stay together, and each row carries its own date and bulletin
            // number.
            todos.addAll(lista);
        }
        return todos;
    }

    /**
     * Saldo anterior
     */
    private double[] saldoAnterior() {
        // Opening balances for the current cash day: sums SALDO_ANTERIOR and SALDO_BANCO_ANTERIOR
        // over the exercise's and organization's CONTABIL_CAIXA rows dated data, and returns
        // {cash, bank}.
        String where_sql = "\nWHERE CX.ID_EXERCICIO = " + Global.exercicio + " AND CX.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        String sql = "SELECT SUM(CX.SALDO_BANCO_ANTERIOR) AS SALDO_BANCO, SUM(CX.SALDO_ANTERIOR) AS SALDO_CAIXA "
                + "\nFROM CONTABIL_CAIXA CX";
        String cmd_sql = sql + where_sql + "\n AND DATA = " + data;

        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        double[] out = new double[2];
        qry.next();
        // Both values are kept only when the cash sum is above zero. A cash sum of 0 or below, for
        // example -50 with a bank sum of 1000, returns {0, 0}.
        if (qry.getDouble("SALDO_CAIXA") > 0) {

            out[0] = qry.getDouble("SALDO_CAIXA");
            out[1] = qry.getDouble("SALDO_BANCO");
        } else {
            out[0] = 0;
            out[1] = 0;
        }
        return out;
    }

    /**
     * Saldo Atual
     */
    private double[] saldoAtual() {
        // Same as saldoAnterior, but reads the current balances SALDO_ATUAL and SALDO_BANCO for
        // the closing rows, with the same rule that a non-positive cash sum zeroes both results.
        String where_sql = "\nWHERE CX.ID_EXERCICIO = " + Global.exercicio + " AND CX.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        String sql = "SELECT SUM(CX.SALDO_BANCO) AS SALDO_BANCO, SUM(CX.SALDO_ATUAL) AS SALDO_CAIXA "
                + "\nFROM CONTABIL_CAIXA CX";
        String cmd_sql = sql + where_sql + "\n AND DATA = " + data;

        EddyDataSource.Query qry = acesso.newQuery(cmd_sql);
        double[] out = new double[2];
        qry.next();
        if (qry.getDouble("SALDO_CAIXA") > 0) {

            out[0] = qry.getDouble("SALDO_CAIXA");
            out[1] = qry.getDouble("SALDO_BANCO");
        } else {
            out[0] = 0;
            out[1] = 0;
        }
        return out;
    }

    /**
     * Maps a section code from the UNION queries to the title printed on its header row; any other
     * code gives an empty title. A section gets both a title and a total only if its code appears
     * here, in getTotal and in the queries.
     */
    private String getTitulo(int titulo) {
        String nome = "";
        if (titulo == 10) {
            nome = "RECEITA ORÇAMENTARIA";
        } else if (titulo == 20) {
            nome = "RECEITA EXTRA-ORÇAMENTARIA";
        } else if (titulo == 30) {
            nome = "RETIRADAS";
        } else if (titulo == 40) {
            nome = "ANULAÇÃO DE PAGAMENTOS";
        } else if (titulo == 50) {
            nome = "PAGAMENTOS ORÇAMENTARIOS";
        } else if (titulo == 60) {
            nome = "PAGAMENTOS EXTRA-ORÇAMENTARIOS";
        } else if (titulo == 70) {
            nome = "PAGAMENTOS RESTOS A PAGAR";
        } else if (titulo == 80) {
            nome = "DEPÓSITOS";
        } else if (titulo == 90) {
            nome = "ANULAÇÃO DE RECEITAS";
        } else if (titulo == 81) {
            nome = "INTERVENIÊNCIAS PASSIVAS";
        } else if (titulo == 31) {
            nome = "INTERVENIÊNCIAS ATIVAS";
        }
        return nome;
    }

    /**
     * Picks the per-section sum for a header row, always for the cash day held in data; an unknown
     * code gives 0.
     */
    private double getTotal(int titulo) {
        double out = 0;
        if (titulo == 10) {
            out = Soma_Receita(data);
        } else if (titulo == 20) {
            out = Soma_ReceitaExtra(data);
        } else if (titulo == 30) {
            out = Soma_Retirada(data);
        } else if (titulo == 40) {
            out = Soma_AnulacaoPagto(data);
        } else if (titulo == 50) {
            out = Soma_Pagto(data);
        } else if (titulo == 60) {
            out = Soma_PagtoExtra(data);
        } else if (titulo == 70) {
            out = Soma_PagtoResto(data);
        } else if (titulo == 80) {
            out = Soma_Deposito(data);
        } else if (titulo == 90) {
            out = Soma_AnulacaoRec(data);
        } else if (titulo == 81) {
            out = Soma_InterPassiva(data);
        } else if (titulo == 31) {
            out = Soma_InterAtiva(data);
        }
        return out;
    }

    /**
     * Soma valores de pagamentos orçamentarios
     */
    private double Soma_Pagto(String condicao) {
        // Each Soma_ helper receives the quoted day from data as condicao and compares it for
        // equality with the date column. JDBC getDouble returns 0 for a SQL NULL, so a day with no
        // matching rows yields 0; an SQL error is logged and also yields 0. This one uses the same
        // filters as the code 50 branch.
        double out = 0;
        String sql = "SELECT SUM(P.VALOR) "
                + "\nFROM CONTABIL_PAGAMENTO P "
                + "\nLEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                + "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                + "\nWHERE P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND P.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EMO', 'SEO') AND P.DATA = " + condicao;
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar pagto. " + e);
        }
        return out;
    }

    /**
     * Soma valores de pagamentos extra orçamentarios
     */
    private double Soma_PagtoExtra(String condicao) {
        // Same filters as the code 60 branch: payments of type EME or SEE that are not annulled.
        double out = 0;
        String sql = "SELECT SUM(P.VALOR) "
                + "\nFROM CONTABIL_PAGAMENTO P "
                + "\nLEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                + "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                + "\nWHERE P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND P.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EME', 'SEE') AND P.DATA = " + condicao;
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar pagto extra. " + e);
        }
        return out;
    }

    /**
     * Soma valores de pagamentos restos a pagar
     */
    private double Soma_PagtoResto(String condicao) {
        // Same filters as the code 70 branch: payments of type EMR or SER that are not annulled.
        double out = 0;
        String sql = "SELECT SUM(P.VALOR) "
                + "\nFROM CONTABIL_PAGAMENTO P "
                + "\nLEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                + "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                + "\nWHERE P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\n AND P.ANULACAO = 'N' AND E.TIPO_DESPESA IN ('EMR', 'SER') AND P.DATA = " + condicao;
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar pagto resto. " + e);
        }
        return out;
    }

    /**
     * Soma valores de deposito
     */
    private double Soma_Deposito(String condicao) {
        double out = 0;
        // Same filters as the code 80 branch, so the header total equals the sum of the accounts
        // listed under it.
        String sql = "SELECT SUM(M.VALOR) "
                + "\nFROM CONTABIL_MOVIMENTO_BANCO M "
                + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "
                + "\nWHERE M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.TRANSF_ANTERIOR = 'N' AND C.TIPO_CONTA <> 'C' AND M.ESPECIE = 'D' AND M.DATA = " + condicao;
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar depositos. " + e);
        }
        return out;
    }

    /**
     * Soma valores de interveniencia passiva
     */
    private double Soma_InterPassiva(String condicao) {
        double out = 0;
        // Feeds the header of section 81: transfers whose origin is this organization and whose
        // destination is another, within the current exercise.
        String sql = "SELECT SUM(M.VALOR) "
                + "\nFROM CONTABIL_TRANSF_BANCARIA M "
                + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA_ORIGEM AND C.ID_ORGAO = M.ID_ORGAO "
                + "\nWHERE M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_ORIGEM = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_DESTINO <> " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_EXERCICIO = " + Global.exercicio
                + "\nAND M.DATA = " + condicao;
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar inter passiva. " + e);
        }
        return out;
    }

    /**
     * Soma valores de interveniencia ativa
     */
    private double Soma_InterAtiva(String condicao) {
        double out = 0;
        // Mirror of Soma_InterPassiva for section 31: destination is this organization, origin is
        // another.
        String sql = "SELECT SUM(M.VALOR) "
                + "\nFROM CONTABIL_TRANSF_BANCARIA M "
                + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA_DESTINO AND C.ID_ORGAO = M.ID_ORGAO "
                + "\nWHERE M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_DESTINO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_ORIGEM <> " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_EXERCICIO = " + Global.exercicio
                + "\nAND M.DATA = " + condicao;
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar inter passiva. " + e);
        }
        return out;
    }

    /**
     * Soma valores de receita
     */
    private double Soma_Receita(String condicao) {
        double out = 0;
        // Sums TIPO 'REO' entries of the day without joins; the total matches the code 10 rows,
        // whose LEFT JOINs drop no entries.
        String sql = "SELECT SUM(L.VALOR) "
                + "\nFROM CONTABIL_LANCTO_RECEITA L "
                + "\nWHERE L.TIPO = 'REO' AND L.DATA = " + condicao
                + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar receita. " + e);
        }
        return out;
    }

    /**
     * Soma valores acumulados de interveniencia passiva até a data informada
     */
    private double total_InterPassiva(String dat) {
        double out = 0;
        // Cumulative form of Soma_InterPassiva: DATA <= the day, so it covers the exercise from
        // its start through the day itself; feeds total10.
        String sql = "SELECT SUM(M.VALOR) "
                + "\nFROM CONTABIL_TRANSF_BANCARIA M "
                + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA_ORIGEM AND C.ID_ORGAO = M.ID_ORGAO "
                + "\nWHERE M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_ORIGEM = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_DESTINO <> " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_EXERCICIO = " + Global.exercicio
                + "\nAND M.DATA <= " + dat;
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar inter passiva. " + e);
        }
        return out;
    }

    /**
     * Soma valores acumulados de interveniencia ativa até a data informada
     */
    private double total_InterAtiva(String dat) {
        double out = 0;
        // Cumulative incoming transfers through the day; feeds total9.
        String sql = "SELECT SUM(M.VALOR) "
                + "\nFROM CONTABIL_TRANSF_BANCARIA M "
                + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA_DESTINO AND C.ID_ORGAO = M.ID_ORGAO "
                + "\nWHERE M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_DESTINO = " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_ORIGEM <> " + Util.quotarStr(Global.Orgao.id)
                + "\nAND M.ID_EXERCICIO = " + Global.exercicio
                + "\nAND M.DATA <= " + dat;
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar inter passiva. " + e);
        }
        return out;
    }

    /**
     * Valores acumulados de receita Mes anterior, dia anterior, dia atual e
     * acumulado extra
     */
    private double Total_Receita(String dat, int condicao) {
        double out = 0;
        String where_sql = "\nWHERE L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND L.ID_EXERCICIO = " + Global.exercicio;
        // Month of the current cash day, read from brData by Util.getMes for the database in use.
        // The exercise filter above keeps conditions 1 and 2 within that exercise.
        int mes = Util.getMes(brData, Global.gAcesso.getSgbd());
        // For a day in month 5: condition 1 sums REO and ROA entries of months 1 to 4; condition 2
        // those of month 5 dated before the day; condition 3 those of the day; condition 4 REE and
        // REA entries up to and including the day. Any other value adds no filter and sums the
        // whole exercise.
        if (condicao == 1) {
            // mes anterior
            where_sql += "\nAND L.TIPO IN ('REO', 'ROA')\n"
                    + "AND EXTRACT(MONTH FROM L.DATA) < " + mes;
        } else if (condicao == 2) {
            // acumulado no mes
            where_sql += "\nAND L.TIPO IN ('REO', 'ROA') AND EXTRACT(MONTH FROM L.DATA) = " + mes + " AND L.DATA < " + dat;
        } else if (condicao == 3) {
            // diario
            where_sql += "\nAND L.TIPO IN ('REO', 'ROA') AND L.DATA = " + dat;
        } else if (condicao == 4) {
            // extra
            where_sql += "\nAND L.TIPO IN ('REE', 'REA') AND L.DATA <= " + dat;
        }

        String sql = "SELECT SUM(L.VALOR) "
                + "\nFROM CONTABIL_LANCTO_RECEITA L"
                + where_sql;
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar receita. " + e);
        }
        return out;
    }

    /**
     * Valores acumulados de pagto, no mes anterior, no dia anterior, no dia
     * atual, acumulado extra
     */
    private double Total_Pagto(String dat, int condicao) {
        double out = 0;
        // Same four conditions as Total_Receita, applied to payments by TIPO_DESPESA. There is no
        // ANULACAO filter, so rows of these types are summed whether or not they are annulments.
        String where_sql = "\nWHERE P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND P.ID_EXERCICIO = " + Global.exercicio;
        int mes = Util.getMes(brData, Global.gAcesso.getSgbd());
        if (condicao == 1) {
            // mes anterior
            where_sql += "\nAND E.TIPO_DESPESA IN ('EMO', 'SEO', 'EOA', 'SOA')\n"
                    + "AND EXTRACT(MONTH FROM P.DATA) < " + mes;
        } else if (condicao == 2) {
            // acumulado no mes
            where_sql += "\nAND E.TIPO_DESPESA IN ('EMO', 'SEO', 'SOA', 'EOA') AND EXTRACT(MONTH FROM P.DATA) = " + mes
                    + " AND P.DATA < " + dat;
        } else if (condicao == 3) {
            // diario
            where_sql += "\nAND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') AND P.DATA = " + dat;
        } else if (condicao == 4) {
            // extra
            where_sql += "\nAND E.TIPO_DESPESA IN ('EME', 'SEE', 'SER', 'EEA', 'EMR', 'ERA') AND P.DATA <= " + dat;
        }

        // The INNER JOIN leaves out payments without a matching empenho row.
        String sql = "SELECT SUM(P.VALOR) "
                + "\nFROM CONTABIL_PAGAMENTO P"
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO"
                + where_sql;
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar pagto. " + e);
        }
        return out;
    }

    /**
     * Soma valores de anulacao de receita
     */
    private double Soma_AnulacaoRec(String condicao) {
        double out = 0;
        // Negates the total so annulments print as a negative amount, matching the per-row
        // negation in the code 90 branch. A NULL sum stays NULL and is read as 0.
        String sql = "SELECT SUM(L.VALOR) * -1 "
                + "\nFROM CONTABIL_LANCTO_RECEITA L "
                + "\nWHERE L.TIPO IN ('ROA', 'REA') AND L.DATA = " + condicao
                + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar anulacao receita. " + e);
        }
        return out;
    }

    /**
     * Soma valores de receita extra orcamentaria
     */
    private double Soma_ReceitaExtra(String condicao) {
        // Same filters as the code 20 branch; the LEFT JOIN does not restrict the rows summed.
        double out = 0;
        String sql = "SELECT SUM(L.VALOR) "
                + "\nFROM CONTABIL_LANCTO_RECEITA L "
                + "\nLEFT JOIN CONTABIL_FICHA_EXTRA FH ON FH.ID_EXTRA = L.ID_EXTRA AND FH.ID_ORGAO = L.ID_ORGAO AND FH.ID_EXERCICIO = L.ID_EXERCICIO AND FH.TIPO_FICHA = L.TIPO_FICHA "
                + "\nWHERE L.TIPO = 'REE' AND L.DATA = " + condicao
                + "\nAND L.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar receita extra. " + e);
        }
        return out;
    }

    /**
     * Soma valores de retiradas
     */
    private double Soma_Retirada(String condicao) {
        // Same filters as the code 30 branch, so the header total matches the listed accounts.
        double out = 0;
        String sql = "SELECT SUM(M.VALOR) "
                + "\nFROM CONTABIL_MOVIMENTO_BANCO M "
                + "\nLEFT JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO "
                + "\nWHERE M.TRANSF_ANTERIOR = 'N' AND C.TIPO_CONTA <> 'C' AND M.ESPECIE = 'R'"
                + "\nAND M.DATA = " + condicao
                + "\nAND M.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar retiradas. " + e);
        }
        return out;
    }

    /**
     * Soma valores de anulacao de pagamento
     */
    private double Soma_AnulacaoPagto(String condicao) {
        // Annulled payments, negated per row like the code 40 branch.
        double out = 0;
        String sql = "SELECT SUM(P.VALOR * -1) "
                + "\nFROM CONTABIL_PAGAMENTO P "
                + "\nLEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                + "\nLEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO "
                + "\nWHERE P.ANULACAO = 'S' AND P.DATA = " + condicao
                + "\nAND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        try {
            qry.next();
            out = qry.getDouble(1);
        } catch (Exception e) {
            System.out.println("Falha ao somar receita extra. " + e);
        }
        return out;
    }

    /**
     * One printed line of the bulletin. The left side holds receita, with an item amount in valor1
     * or a section total in valor2 and valor3; the right side holds despesa, with an item in
     * valor4 or a section total in valor5 and valor6. The total fields are set only on each day's
     * closing row; every other field keeps its default of null or 0.
     */
    public class Tabela {

        private String receita;
        private double valor1;
        private double valor2;
        private String despesa;
        private double valor3;
        private double valor4;
        private double valor5;
        private double valor6;
        /**
         * As a non-static inner class, Tabela reads the enclosing instance's brData and
         * num_boletim when constructed. Every row therefore keeps the day it was created for, even
         * after getDetalhes moves on.
         */
        private String data = brData;
        private String boletim = num_boletim;
        private double total1;
        private double total2;
        private double total3;
        private double total4;
        private double total5;
        private double total6;
        private double total7;
        private double total8;
        private double total9;
        private double total10;

        public void setReceita(String val) {
            receita = val;
        }

        public String getReceita() {
            return receita;
        }

        public void setValor1(double val) {
            valor1 = val;
        }

        public double getValor1() {
            return valor1;
        }

        public void setValor2(double val) {
            valor2 = val;
        }

        public double getValor2() {
            return valor2;
        }

        public void setDespesa(String val) {
            despesa = val;
        }

        public String getDespesa() {
            return despesa;
        }

        public void setValor3(double val) {
            valor3 = val;
        }

        public double getValor3() {
            return valor3;
        }

        public void setValor4(double val) {
            valor4 = val;
        }

        public double getValor4() {
            return valor4;
        }

        public double getValor5() {
            return valor5;
        }

        public void setValor5(double valor5) {
            this.valor5 = valor5;
        }

        public double getValor6() {
            return valor6;
        }

        public void setValor6(double valor6) {
            this.valor6 = valor6;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public double getTotal1() {
            return total1;
        }

        public void setTotal1(double total1) {
            this.total1 = total1;
        }

        public double getTotal2() {
            return total2;
        }

        public void setTotal2(double total2) {
            this.total2 = total2;
        }

        public double getTotal3() {
            return total3;
        }

        public void setTotal3(double total3) {
            this.total3 = total3;
        }

        public double getTotal4() {
            return total4;
        }

        public void setTotal4(double total4) {
            this.total4 = total4;
        }

        public double getTotal5() {
            return total5;
        }

        public void setTotal5(double total5) {
            this.total5 = total5;
        }

        public double getTotal6() {
            return total6;
        }

        public void setTotal6(double total6) {
            this.total6 = total6;
        }

        public double getTotal7() {
            return total7;
        }

        public void setTotal7(double total7) {
            this.total7 = total7;
        }

        public double getTotal8() {
            return total8;
        }

        public void setTotal8(double total8) {
            this.total8 = total8;
        }

        public double getTotal9() {
            return total9;
        }

        public void setTotal9(double total9) {
            this.total9 = total9;
        }

        public double getTotal10() {
            return total10;
        }

        public void setTotal10(double total10) {
            this.total10 = total10;
        }

        public String getBoletim() {
            return boletim;
        }

        public void setBoletim(String boletim) {
            this.boletim = boletim;
        }
    }

    /**
     * Fonte de dados do relatorio a partir da lista de linhas do boletim
     */
    public class SubRptDataSource implements JRDataSource {

        /**
         * Rows from getDetalhes, each a Tabela; read here, never modified.
         */
        private List itens;
        /**
         * Cursor before the first row. next() advances it before the first read, so the first call
         * points at row 0, and an empty list ends the detail band at once.
         */
        private int i = -1;

        public SubRptDataSource(List arrayitens) {
            itens = arrayitens;
        }

        public boolean next() throws JRException {
            i++;
            return (i < itens.size());
        }

        /**
         * Returns the current row's value for the report field of the same name, with doubles
         * autoboxed to Double; 20 names are handled.
         */
        public Object getFieldValue(JRField campo) throws JRException {
            Tabela tb = (Tabela) itens.get(i);
            // valores
            if ("receita".equals(campo.getName())) {
                return tb.getReceita();
            }
            if ("valor1".equals(campo.getName())) {
                return tb.getValor1();
            }
            if ("valor2".equals(campo.getName())) {
                return tb.getValor2();
            }

            if ("despesa".equals(campo.getName())) {
                return tb.getDespesa();
            }
            if ("valor3".equals(campo.getName())) {
                return tb.getValor3();
            }
            if ("valor4".equals(campo.getName())) {
                return tb.getValor4();
            }

            if ("valor5".equals(campo.getName())) {
                return tb.getValor5();
            }
            if ("valor6".equals(campo.getName())) {
                return tb.getValor6();

            }
            if ("total1".equals(campo.getName())) {
                return tb.getTotal1();

            }
            if ("total2".equals(campo.getName())) {
                return tb.getTotal2();
            }
            if ("total3".equals(campo.getName())) {
                return tb.getTotal3();
            }
            if ("total4".equals(campo.getName())) {
                return tb.getTotal4();
            }
            if ("total5".equals(campo.getName())) {
                return tb.getTotal5();
            }

            if ("total6".equals(campo.getName())) {
                return tb.getTotal6();
            }
            if ("total7".equals(campo.getName())) {
                return tb.getTotal7();
            }
            if ("total8".equals(campo.getName())) {
                return tb.getTotal8();
            }
            if ("total9".equals(campo.getName())) {
                return tb.getTotal9();
            }
            if ("total10".equals(campo.getName())) {
                return tb.getTotal10();
            }
            if ("data".equals(campo.getName())) {
                return tb.getData();
            }
            if ("boletim".equals(campo.getName())) {
                return tb.getBoletim();
            }
            // Any other field name gets null.
            return null;
        }
    }
}
