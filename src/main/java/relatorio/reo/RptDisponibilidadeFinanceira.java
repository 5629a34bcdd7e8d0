/*
 * Builds a financial-availability statement per organ, resource and application code, then shows
 * it in a JasperReports viewer or sends it to the printer. The constructor stores the period,
 * title label and organ filter, and opens a progress dialog at once. exibirRelatorio calls
 * getRelatorio, which lists the organ/resource/application triples and fills one Tabela bean per
 * triple from ten query helpers. Those helpers filter by Global.exercicio and the organ id, most
 * also cap the month at bim2, and most match a resource prefix whose length depends on whether
 * Global.Orgao.uf is "RO". Only after the rows exist are the header, crest and signatures read,
 * the dialog closed and the compiled report filled.
 */
package relatorio.reo;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.Util;

import contabil.Global;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Holds one report run: the constructor sets the instance fields once and every query helper reads
 * them, so one instance serves one period and one organ list.
 */
public class RptDisponibilidadeFinanceira {

    /**
     * Database access behind every query; saldoRecurso also gets a fresh transaction from it for
     * each report row.
     */
    private Acesso acesso;
    /**
     * Created and shown in the constructor, advanced row by row in getRelatorio, and disposed in
     * exibirRelatorio before the report is filled.
     */
    private DlgProgresso progress;
    /**
     * true opens the JasperViewer; false prints directly with no print dialog.
     */
    private Boolean ver_tela = true;
    private int bim1;
    /**
     * Last month of the period, 1 to 12. Dated queries keep rows whose month is at most this
     * value, and the value 12 switches getRelatorio to the year-end columns.
     */
    private int bim2;
    /**
     * Raw SQL text placed inside IN (...) three times in the row query, so it must be a
     * comma-separated list of organ id literals that the database accepts there.
     */
    private String where;
    /**
     * Period label that appears in both versions of the report title.
     */
    private String bimestre = "";

    public RptDisponibilidadeFinanceira(Acesso a, Boolean visualizar, String bimestre, int bim1, int bim2, String condicao) {

        acesso = a;
        ver_tela = visualizar;
        where = condicao;
        this.bim1 = bim1;
        this.bim2 = bim2;
        this.bimestre = bimestre;
        // The dialog is shown before any query runs, and update(getGraphics()) forces an immediate
        // paint so the "Preparando relatório..." label is visible while the long-running queries
        // that follow block the caller.
        progress = new DlgProgresso(null);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }

    /**
     * Builds the rows first, while the progress dialog is still up, then gathers header
     * parameters, closes the dialog, fills the compiled report and shows or prints it. A failure
     * in either header query is only logged and leaves the related parameters null or at their
     * first values; a failure while filling, showing or printing shows an error dialog and prints
     * the stack trace.
     */
    public void exibirRelatorio() {

        String setor = null;
        String estado = null;
        String orgao = null;

        // The bean list is wrapped once in a JRBeanCollectionDataSource, which the report reads
        // through Tabela's getters.
        List lista = getRelatorio();

        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // The header always comes from the current organ, Global.Orgao.id, even when the where
        // list names several organs.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try {

            // The result of next() is not checked: with no row the getters throw, the catch prints
            // the message, and orgao, estado and the crest bytes stay null.
            qry.next();
            // Column 3 is CIDADE, so the "orgao" report parameter carries the city, and estado
            // carries column 4.
            orgao = qry.getString(3);
            estado = qry.getString(4);
            brasao_bytes = qry.getBytes(2);

        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }

        //Preparar o brasão para impressão
        ImageIcon brasao = new ImageIcon();
        // Without stored bytes the ImageIcon has no image, so getImage() returns null and the logo
        // parameter is null.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data;
        usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // Keys must match the parameter names declared in the compiled report; setor is never
        // assigned, so its parameter is always null.
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("logo", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        // This mixed-case title with a slash is kept only if the signature query below fails; on
        // success it is replaced by an upper-case title with a hyphen.
        parametros.put("titulo", "Demonstrativo das Disponibilidades Financeiras Orçamentárias " + bimestre + "/" + String.valueOf(Global.exercicio));
        parametros.put("setor", setor);
        parametros.put("estado", estado);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        parametros.put("data", "DATA: " + Util.hoje());

        // Reads the signature block of the current exercise; ASSINATURA3 feeds the prefeito
        // parameters and ASSINATURA2 the secretário ones, while contador and controle interno go
        // straight to their own keys.
        sql = "SELECT ASSINATURA1, CARGO_ASSINA1, ASSINATURA2, CARGO_ASSINA2, ASSINATURA3, CARGO_ASSINA3, CONTADOR, CARGO_CONTADOR, CONTROLE, CARGO_CONTROLE "
                + " FROM EXERCICIO WHERE ID_EXERCICIO = " + Global.exercicio;
        try {

            ResultSet qry2 = acesso.getQuery(sql);
            qry2.next();
            qry2.getString("ASSINATURA1");
            qry2.getString("CARGO_ASSINA1");
            String assina2 = qry2.getString("ASSINATURA2");
            String cargo_assina2 = qry2.getString("CARGO_ASSINA2");
            String assina3 = qry2.getString("ASSINATURA3");
            String cargo_assina3 = qry2.getString("CARGO_ASSINA3");
            parametros.put("nomePrefeito", assina3);
            parametros.put("cargoPrefeito", cargo_assina3);
            parametros.put("nomeSecretarioFinanca", assina2);
            parametros.put("cargoSecretarioFinanca", cargo_assina2);
            parametros.put("nomeContador", qry2.getString("CONTADOR"));
            parametros.put("cargoContador", qry2.getString("CARGO_CONTADOR"));
            parametros.put("nomeControleInterno", qry2.getString("CONTROLE"));
            parametros.put("cargoControleInterno", qry2.getString("CARGO_CONTROLE"));

            // Reached only when every read above succeeded, so the upper-case title and the
            // signature parameters are set together or not at all.
            parametros.put("titulo", "DEMONSTRATIVO DAS DISPONIBILIDADES FINANCEIRAS ORÇAMENTÁRIAS " + bimestre + "-" + Global.exercicio);

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        JasperPrint impressao = null;

        // The dialog is closed here, before the fill, whether or not the fill later succeeds.
        progress.dispose();

        InputStream input = null;
        try {

            // Loads the compiled report from the classpath root; getResourceAsStream returns null
            // when the resource is absent.
            input = getClass().getResourceAsStream("/rpt/disponibilidadefinanceira.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {


                // The false argument means closing the viewer window does not exit the
                // application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);

            } else {

                // The false argument skips the print dialog, so the report goes to the default
                // printer.
                JasperPrintManager.printReport(impressao, false);
            }

        } catch (Exception e) {

            progress.dispose();

            javax.swing.JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        } finally {
            // Closes the stream whether filling succeeded or not; a null stream, from a missing
            // resource, is skipped.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns one Tabela per distinct organ, resource and application triple, ordered by organ id,
     * then resource, then application. For each row it calls ten helpers, fourteen SQL queries in
     * all, keyed by a five-character id, then derives the other columns: valor3 = valor1 + valor2,
     * valor6 = valor3 - valor4 - valor5, valor8 = valor6 - valor7. The list is empty when no organ
     * in the where list has matching fichas or accounts.
     */
    public List getRelatorio() {

        List lista = new ArrayList();
        // Positional ORDER BY that applies to the whole UNION: column 3 (organ id), then 1
        // (two-character resource), then 2 (three-character application).
        String orderby = "\nORDER BY 3,1,2";

        // Pega todas as fichas de órgão e recurso do exercício em questão,
        // unidas às contas (contabil_conta) e às fichas de receita
        String sql = "SELECT distinct substring(R.ID_RECURSO from 1 for 2), substring(R.ID_RECURSO from 3 for 3),  "
                + "\no.ID_ORGAO, o.NOME "
                + "\nFROM CONTABIL_FICHA_DESPESA fh"
                + "\ninner join CONTABIL_RECURSO R on r.ID_RECURSO = fh.ID_APLICACAO"
                + "\ninner join CONTABIL_ORGAO o on o.ID_ORGAO = fh.ID_ORGAO"
                + "\nWHERE fh.ID_EXERCICIO <= " + Global.exercicio
                + "\nand substring(fh.ID_APLICACAO from 1 for 1) = '0'"
                + "\nand fh.ID_ORGAO in (" + where + ")"
                + "\nunion"
                + "\nSELECT distinct substring(R.ID_RECURSO from 1 for 2), "
                + "\nsubstring(R.ID_RECURSO from 3 for 3), "
                + "\no.ID_ORGAO, o.NOME "
                + "\nFROM CONTABIL_CONTA fh"
                + "\ninner join CONTABIL_RECURSO R on r.ID_RECURSO = fh.ID_RECURSO"
                + "\ninner join CONTABIL_ORGAO o on o.ID_ORGAO = fh.ID_ORGAO"
                + "\nWHERE r.nivel = 1 "
                + "\nand fh.ID_ORGAO in (" + where + ")"
                + "\nand fh.id_recurso not in (select fh.id_recurso from contabil_ficha_despesa fh) "
                + "\nand substring(r.id_recurso from 1 for 1) <> '9'"
                + "\nunion"
                + "\nSELECT substring(R.ID_RECURSO from 1 for 2), "
                + "\nsubstring(R.ID_RECURSO from 3 for 3),  o.ID_ORGAO, o.NOME "
                + "\nFROM CONTABIL_RECURSO R "
                + "\ninner join CONTABIL_FICHA_RECEITA fh on r.ID_RECURSO = fh.ID_APLICACAO"
                + "\nand substring(fh.ID_APLICACAO from 1 for 1) = '0'"
                + "\ninner join CONTABIL_ORGAO o on o.ID_ORGAO = fh.ID_ORGAO"
                + "\nWHERE fh.ID_EXERCICIO <= " + Global.exercicio
                + "\nand fh.ID_ORGAO in (" + where + ")";


        // Three UNION branches: expense fichas whose application starts with '0' in this or
        // earlier exercises; accounts with level-1 resources that are absent from the
        // expense-ficha subquery and do not start with '9'; revenue fichas whose application
        // starts with '0'. UNION drops duplicate rows, so a triple found in several sources yields
        // one report row.
        EddyDataSource.Query qry = acesso.newQuery(sql + orderby);

        // The maximum is the row count, and setProgress gets the zero-based index before each row
        // is processed, so the bar shows count minus one while the last row is computed.
        progress.setMaxProgress(qry.getRowCount());
        int i = 0;

        while (qry.next()) {

            progress.setProgress(i);

            Tabela tab = new Tabela();

            // Each label joins a code and a name with a space, e.g. resource '01' gives '01
            // TESOURO'; codes missing from the lookups get '-'.
            tab.setOrgao(qry.getString(3) + " " + qry.getString(4));
            tab.setRecurso(qry.getString(1) + " " + getNomeRecurso(qry.getString(1)));
            tab.setAplicacao(qry.getString(2) + " " + getNomeAplicacao(qry.getString(2)));

            // Five-character key, e.g. '01' + '110' = '01110'. Outside RO the helpers take
            // substring(0, 5), so a key shorter than five characters throws
            // StringIndexOutOfBoundsException and stops the report.
            String id_recurso = qry.getString(1) + qry.getString(2);

            // 1 - pagamentos
            double vl_pagto = getPagtoTotal(id_recurso, qry.getString(3));

            double vl_transferencia = getTransferencia(id_recurso, qry.getString(3));

            // valor1 is revenue plus net transfers minus payments, all capped at month bim2, e.g.
            // 1000 + 200 - 700 = 500.
            double vl_saldo = getReceita(id_recurso, qry.getString(3)) + vl_transferencia - vl_pagto;

            tab.setValor1(vl_saldo);

            // A new transaction is requested for every row; saldoRecurso runs its two '9'-resource
            // queries on it and closes their statements, not the connection.
            double vl_saldo_recurso = saldoRecurso(acesso.novaTransacao(), id_recurso, Global.exercicio, qry.getString(3));
            tab.setValor2(vl_saldo_recurso);

            // valor3 adds the '9'-resource balance to valor1, e.g. 300 + 500 = 800.
            tab.setValor3(vl_saldo_recurso + vl_saldo);


            // R$ 3 - cálculo de saldo de restos a pagar
            double vl_pagtoresto = getPagtoResto(id_recurso, qry.getString(3));
            // valor4 is EMR commitments from earlier exercises minus their cancellations minus
            // their payments up to bim2, e.g. 400 - 50 - 150 = 200. getCancelaResto already
            // multiplies its sum by -1 before it is subtracted here.
            double vl_resto = getResto(id_recurso, qry.getString(3)) - getCancelaResto(id_recurso, qry.getString(3)) - vl_pagtoresto;


            tab.setValor4(vl_resto);

            // R$ 4 - cálculo de saldo liquidação
            double vl_pagamento = getPagamento(id_recurso, qry.getString(3));

            // Amount liquidated but not yet paid on the current exercise's EMO, EOA, SEO and SOA
            // commitments up to bim2, e.g. 250 - 200 = 50.
            double vl_liquidada = getLiquidada(id_recurso, qry.getString(3)) - vl_pagamento;

            // EMR commitments whose exercise equals the current one, with no month filter; used
            // only when the period ends in month 12.
            double vl_inscrito = getRestoInscrito(id_recurso, qry.getString(3));
            
            // = inscrito
            if (bim2 == 12) { // bimestre final DEzembro (30/11 a 31/12)
                // With bim2 = 12 the inscribed amount goes to valor7 and valor5 is zero; for any
                // other month valor5 takes the liquidated-but-unpaid amount and valor7 is zero, so
                // only one of the two reduces the final balance.
                tab.setValor7(vl_inscrito);
                tab.setValor5(new Double(0D));
            }else{
                // = liquidado
                tab.setValor5(vl_liquidada);
                tab.setValor7(new Double(0D));
            }

            // R$ 5 - cálculo de saldo de recurso de destinação vinculada
            tab.setValor6(tab.getValor3() - tab.getValor4() - tab.getValor5());

            // Traced with the numbers above and bim2 = 6: valor6 = 800 - 200 - 50 = 550, valor7 =
            // 0, valor8 = 550. With bim2 = 12 and 90 inscribed: valor5 = 0, valor6 = 800 - 200 - 0
            // = 600, valor8 = 600 - 90 = 510.
            tab.setValor8(tab.getValor6() - tab.getValor7());
            
            lista.add(tab);

            i++;
        }

        return lista;
    }

    /**
     * Fixed lookup from the two-character resource prefix to its printed name; any other code
     * yields '-', and a null id throws NullPointerException at the first equals.
     */
    private String getNomeRecurso(String id) {
        if (id.equals("01")) {
            return "TESOURO";
        }
        if (id.equals("02")) {
            return "TRANSFERÊNCIAS E CONVÊNIOS ESTADUAIS-VINCULADOS";
        }
        if (id.equals("03")) {
            return "RECURSOS PRÓPRIOS DE FUNDOS ESPECIAIS DE DESPESA-VINCULADOS";
        }
        if (id.equals("04")) {
            return "RECURSOS PRÓPRIOS DA ADMINISTRAÇÃO INDIRETA";
        }
        if (id.equals("05")) {
            return "TRANSFERÊNCIAS E CONVÊNIOS FEDERAIS-VINCULADOS";
        }
        if (id.equals("06")) {
            return "OUTRAS FONTES DE RECURSOS";
        }
        if (id.equals("07")) {
            return "OPERAÇÕES DE CRÉDITO";
        }
        if (id.equals("00")) {
            return "RECURSOS PROPRIOS";
        }
        return "-";

    }

    /**
     * Same pattern for the three-character application code; several codes (111, 211, 263, 311,
     * 411, 511) share one label, and '00' is also matched. Any code not listed yields '-'.
     */
    private String getNomeAplicacao(String id) {
        if (id.equals("100")) {
            return "GERAL - Convênios/entidades/fundos";
        }
        if (id.equals("110")) {
            return "GERAL";
        }
        if (id.equals("00")) {
            return "GERAL";
        }
        if (id.equals("111")) {
            return "REMUNERAÇÃO DE APLICAÇÕES FINANCEIRAS";
        }
        if (id.equals("130")) {
            return "CIDE-CONTRIBUIÇÃO DE INTERVENÇÃO NO DOMÍNIO ECONÔMICO";
        }
        if (id.equals("120")) {
            return "ALIENAÇÃO DE BENS";
        }
        if (id.equals("241")) {
            return "REMUNERAÇÃO DE APLICAÇÕES FINANCEIRAS - ESPECIAL";
        }

        if (id.equals("200")) {
            return "EDUCAÇÃO";
        }
        if (id.equals("210")) {
            return "EDUCAÇÃO INFANTIL";
        }
        if (id.equals("211")) {
            return "REMUNERAÇÃO DE APLICAÇÕES FINANCEIRAS";
        }
        if (id.equals("220")) {
            return "ENSINO FUNDAMENTAL";
        }
        if (id.equals("230")) {
            return "ENSINO MÉDIO";
        }
        if (id.equals("240")) {
            return "EDUCAÇÃO ESPECIAL";
        }
        if (id.equals("250")) {
            return "EDUCAÇÃO-FUNDEF";
        }
        if (id.equals("251")) {
            return "EDUCAÇÃO-FUNDEF-MAGISTÉRIO";
        }
        if (id.equals("260")) {
            return "EDUCAÇÃO-FUNDEB";
        }
        if (id.equals("261")) {
            return "EDUCAÇÃO-FUNDEB-MAGISTÉRIO";
        }
        if (id.equals("262")) {
            // This label ends with a non-breaking space (U+00A0), which prints as blank but is not
            // an ordinary space.
            return "EDUCAÇÃO-FUNDEB-OUTROS\u00a0";
        }
        if (id.equals("263")) {
            return "REMUNERAÇÃO DE APLICAÇÕES FINANCEIRAS";
        }
        if (id.equals("264")) {
            return "EDUCAÇÃO-FUNDEB-OUTROS-Ano Anterior";
        }
        if (id.equals("265")) {
            return "EDUCAÇÃO-FUNDEB-MAGISTÉRIO-Ano Anterior";
        }

        if (id.equals("300")) {
            return "SAÚDE";
        }
        if (id.equals("311")) {
            return "REMUNERAÇÃO DE APLICAÇÕES FINANCEIRAS";
        }
        if (id.equals("320")) {
            return "SAÚDE ? TAXAS";
        }
        if (id.equals("330")) {
            return "SAÚDE ? SERVIÇOS";
        }
        if (id.equals("310")) {
            return "SAÚDE ? GERAL";
        }

        if (id.equals("400")) {
            return "TRÂNSITO";
        }
        if (id.equals("410")) {
            return "TRÂNSITO-SINALIZAÇÃO";
        }
        if (id.equals("411")) {
            return "REMUNERAÇÃO DE APLICAÇÕES FINANCEIRAS";
        }
        if (id.equals("420")) {
            return "TRÂNSITO-ENGENHARIA DE TRÂNSITO";
        }
        if (id.equals("430")) {
            return "TRÂNSITO-ENGENHARIA DE CAMPO";
        }
        if (id.equals("440")) {
            return "TRÂNSITO-POLICIAMENTO";
        }
        if (id.equals("450")) {
            return "TRÂNSITO-FISCALIZAÇÃO";
        }
        if (id.equals("460")) {
            return "TRÂNSITO-EDUCAÇÃO DE TRÂNSITO";
        }
        if (id.equals("470")) {
            return "TRÂNSITO-FUNSET";
        }

        if (id.equals("500")) {
            return "ASSISTÊNCIA SOCIAL";
        }
        if (id.equals("510")) {
            return "ASSISTÊNCIA SOCIAL-GERAL";
        }
        if (id.equals("511")) {
            return "REMUNERAÇÃO DE APLICAÇÕES FINANCEIRAS";
        }

        if (id.equals("600")) {
            return "REGIME PRÓPRIO DE PREVIDÊNCIA SOCIAL";
        }

        return "-";
    }

    /**
     * Sums the organ's EMO and EOA commitments in the current exercise with month up to bim2,
     * matching the ficha's application on the first two characters of id in RO and on the first
     * five elsewhere. Only the month is compared; the year bound comes from E.ID_EXERCICIO.
     */
    public double getEmpenhada(String id, String id_orgao) {
        String condicao_and = "";
        String condicao = "";
        condicao = "\nAND EXTRACT(MONTH FROM e.DATA) <= " + bim2;

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) = " + Util.quotarStr(id.substring(0, 2));
            condicao_and += condicao;
        } else {
            condicao_and = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5));
            condicao_and += condicao;
        }

        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA "
                + "AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + " WHERE E.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND E.ID_EXERCICIO = " + Global.exercicio + ""
                + " AND E.TIPO_DESPESA IN ('EMO', 'EOA') "
                + condicao_and;

        // An aggregate with no GROUP BY returns exactly one row, so get(0) exists even when
        // nothing matches; Util.extrairDouble converts its single cell to the returned double.
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums variations on the organ's EMR commitments, taking those from earlier exercises plus
     * those dated in the current year up to month bim2, and returns the sum multiplied by -1.
     * Global.condVariacao is inserted verbatim right after WHERE, so it must be a complete boolean
     * SQL expression. The left joins to the event and plan tables keep variations that have no
     * matching event.
     */
    private double getCancelaResto(String id, String id_orgao) {

        String whereSql = Global.condVariacao;
        String condicao_and = "";
        String condicao = "\nand (V.ID_EXERCICIO < " + Global.exercicio + " or (EXTRACT(YEAR FROM v.DATA) = " + Global.exercicio + " AND EXTRACT(MONTH FROM v.DATA) <= " + bim2 + "))";

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) = " + Util.quotarStr(id.substring(0, 2));
            condicao_and += condicao;
        } else {

            condicao_and = "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5));
            condicao_and += condicao;

        }

        String sql = "SELECT SUM(V.VALOR) * -1  "
                + "\nFROM CONTABIL_VARIACAO V "
                + "\nINNER JOIN CONTABIL_EMPENHO E ON E.ID_EMPENHO = V.ID_EMPENHO AND E.ID_EXERCICIO = V.ANO AND E.ID_ORGAO = V.ID_ORGAO "
                + "\nINNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO "
                + "\nleft join CONTABIL_EVENTO ev on ev.ID_FICHA = v.ID_FICHA and ev.ID_EXERCICIO = v.ID_EXERCICIO"
                + "\nleft join CONTABIL_PLANO_CONTA p on p.ID_REGPLANO = ev.ID_REGPLANO"
                + "\nWHERE  " + whereSql
                + " AND V.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + "\nAND E.TIPO_DESPESA = 'EMR' "
                + condicao_and;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Returns liquidated minus paid for EMR, SER, SRA and ERA commitments posted to plan account
     * '212160203' in the current year up to month bim2. Both sums use coalesce, so an empty match
     * returns 0 - 0 = 0. Payments are reached only through liquidations with ANULACAO = 'N', while
     * the liquidation sum itself has no ANULACAO filter.
     */
    private double getRestoNaoProcessoLiquido(String id, String id_orgao) {
        String condicao_and = "";

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = "\nand SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) =" + Util.quotarStr(id.substring(0, 2));
        } else {

            condicao_and = "\nand SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5));

        }

        String sql = "select coalesce( sum(l.valor), 0)"
                + "\nfrom CONTABIL_LIQUIDACAO l"
                + "\ninner join CONTABIL_EMPENHO e on e.ID_REGEMPENHO = l.ID_REGEMPENHO"
                + "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO "
                + "\ninner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = l.ID_APLICACAO"
                + "\nwhere pc.ID_PLANO = '212160203' "
                + "\nand e.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + "\nand e.TIPO_DESPESA in ('EMR', 'SER', 'SRA', 'ERA')"
                + "\nand EXTRACT(MONTH FROM l.DATA) <= " + bim2
                + "\nand EXTRACT(YEAR FROM l.DATA) = " + Global.exercicio
                + condicao_and;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        double vl_liquidacao = Util.extrairDouble(lin[0]);

        sql = "select coalesce( sum(p.valor), 0)"
                + "\nfrom CONTABIL_PAGAMENTO p"
                + "\ninner join CONTABIL_LIQUIDACAO ll on ll.ID_REGEMPENHO = p.ID_REGEMPENHO and ll.ANULACAO = 'N'"
                + "\ninner join CONTABIL_EMPENHO ee on ee.ID_REGEMPENHO = ll.ID_REGEMPENHO"
                + "\ninner join CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = ee.ID_FICHA AND FH.ID_ORGAO = ee.ID_ORGAO AND FH.ID_EXERCICIO = ee.ID_EXERCICIO "
                + "\ninner join CONTABIL_PLANO_CONTA pc on pc.ID_REGPLANO = ll.ID_APLICACAO"
                + "\nwhere ee.TIPO_DESPESA in ('EMR', 'SER', 'SRA', 'ERA')"

                + "\nand pc.ID_PLANO = '212160203' "
                + "\nand ee.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + condicao_and
                + "\nand EXTRACT(MONTH FROM p.DATA) <= " + bim2
                + " and EXTRACT(YEAR FROM p.DATA) = " + Global.exercicio;


        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);

        double vl_pago = Util.extrairDouble(lin[0]);

        return vl_liquidacao - vl_pago;
    }

    /**
     * Sums liquidations of the organ's EMO, EOA, SEO and SOA commitments in the current exercise
     * with month up to bim2, matched on the resource prefix; getRelatorio subtracts getPagamento
     * from it to get valor5.
     */
    private double getLiquidada(String id, String id_orgao) {
        String condicao = "";
        String condicao_and = "";

        condicao = "\nAND EXTRACT(MONTH FROM l.DATA) <= " + bim2;

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = "\nand SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) =" + Util.quotarStr(id.substring(0, 2));
        } else {

            condicao_and = "\nand SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5));

        }

        String sql = "SELECT SUM(L.VALOR) FROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO"
                + " INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + " WHERE E.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND E.ID_EXERCICIO = " + Global.exercicio
                + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                + condicao_and
                + condicao;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums EMR commitments from exercises before the current one, with no date cap; this is the
     * starting value of valor4.
     */
    public double getResto(String id, String id_orgao) {
        String condicao_and = "";

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) = " + Util.quotarStr(id.substring(0, 2));
        } else {

            condicao_and = "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5));
        }

        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_FICHA_DESPESA FH "
                + "ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + " WHERE E.ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND E.TIPO_DESPESA = 'EMR' AND E.ID_EXERCICIO < " + Global.exercicio
                + condicao_and;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Same query as getResto, but only for commitments whose exercise equals the current one; this
     * feeds valor7 when bim2 is 12.
     */
    public double getRestoInscrito(String id, String id_orgao) {

        String condicao_and = "";

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) = " + Util.quotarStr(id.substring(0, 2));
        } else {

            condicao_and = "AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5));
        }

        String sql = "SELECT SUM(E.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_FICHA_DESPESA FH "
                + "ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + " WHERE E.ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND E.TIPO_DESPESA = 'EMR' AND E.ID_EXERCICIO = " + Global.exercicio
                + condicao_and;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums payments in the current exercise with month up to bim2 on EMO, EOA, SEO and SOA
     * commitments. Organ and exercise are taken from the payment row, not from the commitment.
     */
    public double getPagamento(String id, String id_orgao) {
        String condicao = "";
        String condicao_and = "";

        condicao = "\nAND EXTRACT(MONTH FROM p.DATA) <= " + bim2;

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) = " + Util.quotarStr(id.substring(0, 2));
            condicao_and += condicao;
        } else {

            condicao_and = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5));
            condicao_and += condicao;
        }

        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO"
                + " INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + " WHERE P.ID_ORGAO = " + Util.quotarStr(id_orgao) + " AND P.ID_EXERCICIO = " + Global.exercicio + ""
                + " AND E.TIPO_DESPESA IN ('EMO', 'EOA', 'SEO', 'SOA') "
                + condicao_and;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Broadest payment sum: all eight commitment types, payment exercise current, month up to
     * bim2, and only payments whose own ID_RECURSO starts with '0'. saldoRecurso runs a similar
     * query for payments whose resource starts with '9'.
     */
    public double getPagtoTotal(String id, String id_orgao) {
        String condicao_And = null;

        String condicao = "";
        condicao = "\nAND EXTRACT(MONTH FROM p.DATA) <= " + bim2;

        if (Global.Orgao.uf.equals("RO")) {
            condicao_And = "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) =" + Util.quotarStr(id.substring(0, 2));
            condicao_And += condicao;
        } else {

            condicao_And = "\nAND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) =" + Util.quotarStr(id.substring(0, 5));
            condicao_And += condicao;

        }

        String sql = "SELECT sum(p.VALOR) "
                + " FROM CONTABIL_PAGAMENTO P "
                + " INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                + " INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO "
                + " WHERE e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA', 'EMR', 'ERA', 'SER', 'SRA') and P.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND SUBSTRING(p.ID_RECURSO FROM 1 FOR 1) = '0' AND P.ID_EXERCICIO = " + Global.exercicio + condicao_And;
        // Prints the generated SQL to standard output on every call, so once for each report row.
        System.out.println(sql);
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums payments on EMR, ERA, SER and SRA commitments from earlier exercises, counting payments
     * from earlier exercises plus those dated in the current year up to month bim2; this is
     * subtracted in valor4.
     */
    public double getPagtoResto(String id, String id_orgao) {

        String condicao_and = "";
        String condicao = "";
        condicao = "\nAND E.ID_EXERCICIO < " + Global.exercicio + "\nand (p.ID_EXERCICIO < " + Global.exercicio + " or (EXTRACT(YEAR FROM p.DATA) = " + Global.exercicio + " AND EXTRACT(MONTH FROM p.DATA) <= " + bim2 + "))";
        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) = " + Util.quotarStr(id.substring(0, 2));
            condicao_and += condicao;
        } else {

            condicao_and = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5));
            condicao_and += condicao;
        }

        String sql = "SELECT SUM(P.VALOR) FROM CONTABIL_PAGAMENTO P INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO"
                + " WHERE E.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND E.TIPO_DESPESA IN ('EMR', 'ERA', 'SER', 'SRA') "
                + condicao_and;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums the organ's deposits with ESPECIE = 'D' and TRANSF_ANTERIOR = 'S' on accounts with
     * CAIXA = 'N' in the current exercise, matched on the account's resource prefix. No month cap
     * applies, and the query goes through getVector rather than getMatrizPura.
     */
    private double getAnterior(String id, String id_orgao) {
        String condicao = "";
        String condicao_and = "";

        condicao = "AND M.ID_EXERCICIO = " + Global.exercicio;

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 2) = " + Util.quotarStr(id.substring(0, 2)) + " ";
            condicao_and += condicao;
        } else {

            condicao_and = " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5)) + " ";
            condicao_and += condicao;

        }

        String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO WHERE  M.ID_ORGAO = " + Util.quotarStr(id_orgao)
                + " AND M.ESPECIE = 'D' AND M.TRANSF_ANTERIOR = 'S' AND C.CAIXA = 'N' "
                + condicao_and;

        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);
    }

    /**
     * Sums deposits with ESPECIE = 'D' that are not flagged TRANSF_ANTERIOR = 'S', on accounts
     * with CAIXA = 'N', in the current exercise with month up to bim2. The inner join to
     * CONTABIL_RECURSO drops accounts whose resource has no row there.
     */
    private double getDeposito(String id, String id_orgao) {
        String condicao = "";
        String condicao_and = "";

        condicao = "\nAND EXTRACT(MONTH FROM m.DATA) <= " + bim2;

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 2) = " + Util.quotarStr(id.substring(0, 2)) + " ";
            condicao_and += condicao;
        } else {

            condicao_and = " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5)) + " ";
            condicao_and += condicao;

        }

        String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M"
                + " INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO"
                + " INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO"
                + " WHERE M.ID_ORGAO = " + Util.quotarStr(id_orgao) + ""
                + " AND C.CAIXA = 'N' AND M.TRANSF_ANTERIOR <> 'S'"
                + " AND M.ESPECIE = 'D' and M.ID_EXERCICIO = " + Global.exercicio
                + condicao_and;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);

    }

    /**
     * Counterpart of getDeposito; the query differs only in ESPECIE = 'R'.
     */
    private double getRetirada(String id, String id_orgao) {
        String condicao_and = "";
        String condicao = "\nAND EXTRACT(MONTH FROM m.DATA) <= " + bim2;

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 2) = " + Util.quotarStr(id.substring(0, 2)) + " ";
            condicao_and += condicao;
        } else {

            condicao_and = " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 5) = " + Util.quotarStr(id.substring(0, 5)) + " ";
            condicao_and += condicao;
        }

        String sql = "SELECT SUM(M.VALOR) FROM CONTABIL_MOVIMENTO_BANCO M "
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA AND C.ID_ORGAO = M.ID_ORGAO"
                + " INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO"
                + " WHERE  M.ID_ORGAO = " + Util.quotarStr(id_orgao) + ""
                + " AND C.CAIXA = 'N' AND M.TRANSF_ANTERIOR <> 'S'"
                + " AND M.ESPECIE = 'R' and M.ID_EXERCICIO = " + Global.exercicio
                + condicao_and;

        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        return Util.extrairDouble(lin[0]);

    }

    /**
     * Returns the stored balance of the '9'-prefixed resource minus payments charged to '9'
     * resources up to bim2. The key swaps the first character for '9': '01110' gives '91110'
     * outside RO, and '01' gives '91' in RO. getDouble returns 0 for a NULL sum, so missing rows
     * count as zero. A SQLException is rethrown unchecked and aborts the whole report.
     */
    private double saldoRecurso(EddyConnection c, String id_recurso, int exercicio, String id_orgao) {
        double vl_saldo = 0D;
        double vl_pago;
        vl_pago = 0D;
        String condicao_and = "";
        ResultSet rs;
        try {

            if (Global.Orgao.uf.equals("RO")) {
                condicao_and = " SUBSTRING(ID_RECURSO FROM 1 FOR 2) = " + Util.quotarStr("9" + id_recurso.substring(1, 2));
            } else {
                condicao_and = " SUBSTRING(ID_RECURSO FROM 1 FOR 5) = " + Util.quotarStr("9" + id_recurso.substring(1, 5));
            }

            String sql = "select sum(VALOR) from CONTABIL_RECURSO_SALDO WHERE " + condicao_and + "\nAND ID_ORGAO = " + Util.quotarStr(id_orgao) + "\nAND ID_EXERCICIO = " + exercicio;
            rs = c.createEddyStatement().executeQuery(sql);
            rs.next();
            vl_saldo = rs.getDouble(1);
            rs.getStatement().close();


            String condicao = "";
            condicao = "\nAND EXTRACT(MONTH FROM p.DATA) <= " + bim2;

            if (Global.Orgao.uf.equals("RO")) {
                condicao_and = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 2) = " + Util.quotarStr(id_recurso.substring(0, 2));
                condicao_and += condicao;
            } else {

                condicao_and = " AND SUBSTRING(FH.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id_recurso.substring(0, 5));
                condicao_and += condicao;
            }

            // The ficha's application is matched on the original '0' key, while the payment's own
            // resource must start with '9'; the type list has seven codes and omits ERA.
            sql = "select sum(p.VALOR) "
                    + "\nfrom CONTABIL_PAGAMENTO P "
                    + "INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO "
                    + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO "
                    + "WHERE e.TIPO_DESPESA in ('EMO', 'EOA', 'SEO', 'SOA', 'EMR', 'SER', 'SRA') and P.ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + " AND SUBSTRING(p.ID_RECURSO FROM 1 FOR 1) = '9' AND P.ID_EXERCICIO = " + Global.exercicio
                    + " " + condicao_and;

            rs = c.createEddyStatement().executeQuery(sql);
            rs.next();
            vl_pago = rs.getDouble(1);
            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        return vl_saldo - vl_pago;
    }

    /**
     * Returns credits with ID_TIPOCRED = 3 minus EMO and EOA commitments for the five-character
     * application prefix, in both RO and other states, clamped at zero: a credit of 100 and
     * commitments of 150 give -50, which is returned as 0. NULL sums are read as 0 by getDouble.
     */
    private double saldoSuperavit(EddyConnection c, String id_recurso, int exercicio, String id_orgao) {
        double vl_credito = 0D;
        double vl_empenho;
        vl_empenho = 0D;
        String sql;
        ResultSet rs;

        try {
            sql = "select sum(c.VALOR) from CONTABIL_CREDITO c"
                    + "\ninner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = c.ID_FICHA and fh.ID_ORGAO = c.ID_ORGAO and fh.ID_EXERCICIO = c.ID_EXERCICIO"
                    + "\nwhere c.ID_TIPOCRED = 3 and SUBSTRING(fh.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id_recurso.substring(0, 5))
                    + "\nand c.ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + "\nand c.ID_EXERCICIO = " + exercicio
                    ;
            rs = c.createEddyStatement().executeQuery(sql);
            rs.next();
            vl_credito = rs.getDouble(1);
            rs.getStatement().close();

            sql = "select sum(e.VALOR) from CONTABIL_EMPENHO e"
                    + "\ninner join CONTABIL_FICHA_DESPESA fh on fh.ID_FICHA = e.ID_FICHA and fh.ID_ORGAO = e.ID_ORGAO and fh.ID_EXERCICIO = e.ID_EXERCICIO"
                    + "\nwhere e.TIPO_DESPESA in ('EMO', 'EOA') and SUBSTRING(fh.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id_recurso.substring(0, 5))
                    + "\nand e.ID_ORGAO = " + Util.quotarStr(id_orgao)
                    + "\nand e.ID_EXERCICIO = " + exercicio
                    ;

            rs = c.createEddyStatement().executeQuery(sql);
            rs.next();
            vl_empenho = rs.getDouble(1);
            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        double vl_saldo = vl_credito - vl_empenho;
        if (vl_saldo < 0) {
            vl_saldo = 0;
        }
        return vl_saldo;
    }

    /**
     * Three sums, each capped at month bim2: REO and ROA revenue entries on fichas with the
     * prefix, plus transfers into this organ's accounts from another organ, minus transfers out of
     * its accounts to another organ. Example: 900 + 150 - 50 = 1000.
     */
    public double getReceita(String id_recurso, String id_orgao) {
        String condicao = "";
        String condicao_and = "";

        if (Global.Orgao.uf.equals("RO")) {
            condicao = "\nAND EXTRACT(MONTH FROM DATA) <= " + bim2;
            condicao_and = " AND SUBSTRING(fh.ID_APLICACAO FROM 1 FOR 2) = " + Util.quotarStr(id_recurso.substring(0, 2));
            condicao_and += condicao;
        } else {
            condicao = "\nAND EXTRACT(MONTH FROM DATA) <= " + bim2;
            condicao_and = " AND SUBSTRING(fh.ID_APLICACAO FROM 1 FOR 5) = " + Util.quotarStr(id_recurso.substring(0, 5));
            condicao_and += condicao;
        }

        String sql = "SELECT SUM(l.VALOR) "
                + "\nfrom CONTABIL_LANCTO_RECEITA l "
                + "\ninner join CONTABIL_FICHA_RECEITA fh on fh.ID_FICHA = l.ID_FICHA and fh.ID_ORGAO = l.ID_ORGAO and fh.ID_EXERCICIO = l.ID_EXERCICIO"
                + "\nwhere l.ID_ORGAO = " + Util.quotarStr(id_orgao) + ""
                + " and l.ID_EXERCICIO = " + Global.exercicio
                + " and l.TIPO in ('REO', 'ROA')"
                + condicao_and;


        Vector qry = acesso.getVector(sql);
        Object[] lin = (Object[]) qry.get(0);
        double vl_receita = Util.extrairDouble(lin[0]);

        // The same month condition is reused for the transfer queries; the prefix now applies to
        // the bank account's resource instead of the ficha's application.
        if (Global.Orgao.uf.equals("RO")) {

            condicao_and = " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 2) = " + Util.quotarStr(id_recurso.substring(0, 2)) + " ";
            condicao_and += condicao;
        } else {

            condicao_and = " AND SUBSTRING(C.ID_RECURSO FROM 1 FOR 5) = " + Util.quotarStr(id_recurso.substring(0, 5)) + " ";
            condicao_and += condicao;
        }

        // ID_ORIGEM <> ID_DESTINO leaves out transfers between two accounts of the same organ;
        // getTransferencia has no such filter.
        sql = "SELECT SUM(M.VALOR) "
                + "FROM CONTABIL_TRANSF_BANCARIA M "
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA_DESTINO AND C.ID_ORGAO = M.ID_DESTINO "
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO "
                + "WHERE M.ID_DESTINO = " + Util.quotarStr(id_orgao) + " and m.ID_ORIGEM <> m.ID_DESTINO "
                + "AND M.ID_EXERCICIO = " + Global.exercicio + " " + condicao_and;

        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        double vl_dep = Util.extrairDouble(lin[0]);

        if (Global.Orgao.uf.equals("RO")) {
            condicao_and = " AND substring(c.ID_RECURSO FROM 1 FOR 2) = " + Util.quotarStr(id_recurso.substring(0, 2)) + " ";
            condicao_and += condicao;
        } else {

            condicao_and = " AND substring(c.ID_RECURSO FROM 1 FOR 5) = " + Util.quotarStr(id_recurso.substring(0, 5)) + " ";
            condicao_and += condicao;
        }

        sql = "SELECT SUM(M.VALOR) "
                + "FROM CONTABIL_TRANSF_BANCARIA M "
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA_ORIGEM AND C.ID_ORGAO = M.ID_ORIGEM "
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO "
                + "WHERE m.ID_ORIGEM = " + Util.quotarStr(id_orgao) + " and m.ID_DESTINO <> m.ID_ORIGEM "
                + "and m.ID_EXERCICIO = " + Global.exercicio + condicao_and;

        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        double vl_ret = Util.extrairDouble(lin[0]);

        return vl_receita + vl_dep - vl_ret;
    }

    /**
     * Net bank transfers for the organ up to month bim2: amounts arriving in its accounts minus
     * amounts leaving them, matched on the account's resource prefix. Transfers within one organ
     * are not excluded, so a transfer between two of its accounts whose resources share the prefix
     * adds and subtracts the same value.
     */
    public double getTransferencia(String id_recurso, String id_orgao) {
        String condicao = "";
        String condicaolinha = "";
        String condicao_And = "";

        condicaolinha = "\nAND EXTRACT(MONTH FROM DATA) <= " + bim2;

        if (Global.Orgao.uf.equals("RO")) {
            // In RO the DUODECIMO filter is not applied, because condicao is still empty at this
            // point.
            condicao_And = "\nAND substring(c.ID_RECURSO FROM 1 FOR 2) =" + Util.quotarStr(id_recurso.substring(0, 2)) + "  " + condicao + "  " + condicaolinha;
        } else {


            // Only the prefixes 01200, 01300 and 01500 get a named DUODECIMO value; any other
            // prefix is compared with the literal 'XXX'.
            if (id_recurso.substring(0, 5).equals("01200")) {
                condicao = "\nand DUODECIMO = 'EDUCAÇÃO'";
            } else if (id_recurso.substring(0, 5).equals("01300")) {
                condicao = "\nand DUODECIMO = 'SAÚDE'";
            } else if (id_recurso.substring(0, 5).equals("01500")) {
                condicao = "\nand DUODECIMO = 'ASSISÊNCIA'";
            } else {
                condicao = "\nand DUODECIMO = 'XXX'";
            }
            condicao_And = "\nAND substring(c.ID_RECURSO FROM 1 FOR 5) =" + Util.quotarStr(id_recurso.substring(0, 5)) + "  " + condicao + "  " + condicaolinha;
        }

        // Both transfer queries reuse condicao_And, so the prefix, DUODECIMO and month filters are
        // the same on the incoming and outgoing sides.
        String sql = "SELECT SUM(M.VALOR) "
                + "FROM CONTABIL_TRANSF_BANCARIA M "
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA_DESTINO AND C.ID_ORGAO = M.ID_DESTINO "
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO "
                + "WHERE m.ID_DESTINO = " + Util.quotarStr(id_orgao) + " "
                + "and m.ID_EXERCICIO = " + Global.exercicio + " " + condicao_And;
        Vector qry = acesso.getMatrizPura(sql);
        Object[] lin = (Object[]) qry.get(0);
        double vl_dep = Util.extrairDouble(lin[0]);

        sql = "SELECT SUM(M.VALOR) "
                + "FROM CONTABIL_TRANSF_BANCARIA M "
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = M.ID_CONTA_ORIGEM AND C.ID_ORGAO = M.ID_ORIGEM "
                + "INNER JOIN CONTABIL_RECURSO R ON R.ID_RECURSO = C.ID_RECURSO "
                + "WHERE m.ID_ORIGEM = " + Util.quotarStr(id_orgao) + " "
                + "and m.ID_EXERCICIO = " + Global.exercicio + " " + condicao_And;
        qry = acesso.getMatrizPura(sql);
        lin = (Object[]) qry.get(0);
        double vl_ret = Util.extrairDouble(lin[0]);

        return vl_dep - vl_ret;

    }

    /**
     * Row bean that JRBeanCollectionDataSource reads through its getters, so property names must
     * match the field names in the compiled report. It is an inner, non-static class, so each
     * instance is created from an RptDisponibilidadeFinanceira and keeps a reference to it.
     */
    public class Tabela {

        /**
         * Display strings made of a code, a space and a name, e.g. '01 TESOURO'; orgao joins the
         * organ id and its NOME the same way.
         */
        private String recurso;
        private String orgao;
        private String aplicacao;
        /**
         * valor1 to valor8 are set only in getRelatorio: net revenue after payments, '9'-resource
         * balance, their sum, EMR balance, liquidated-but-unpaid amount (zero in month 12), valor3
         * minus valor4 and valor5, inscribed amount (set only in month 12), and valor6 minus
         * valor7.
         */
        private double valor1;
        private double valor2;
        private double valor3;
        private double valor4;
        private double valor5;
        private double valor6;
        private double valor7;
        private double valor8;

        public double getValor7() {
            return valor7;
        }

        public void setValor7(double valor7) {
            this.valor7 = valor7;
        }

        public String getRecurso() {
            return recurso;
        }

        public void setRecurso(String recurso) {
            this.recurso = recurso;
        }

        public double getValor1() {
            return valor1;
        }

        public void setValor1(double valor1) {
            this.valor1 = valor1;
        }

        public double getValor2() {
            return valor2;
        }

        public void setValor2(double valor2) {
            this.valor2 = valor2;
        }

        public double getValor3() {
            return valor3;
        }

        public void setValor3(double valor3) {
            this.valor3 = valor3;
        }

        public double getValor4() {
            return valor4;
        }

        public void setValor4(double valor4) {
            this.valor4 = valor4;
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

        public double getValor8() {
            return valor8;
        }

        public void setValor8(double valor8) {
            this.valor8 = valor8;
        }

        public String getOrgao() {
            return orgao;
        }

        public void setOrgao(String orgao) {
            this.orgao = orgao;
        }

        public String getAplicacao() {
            return aplicacao;
        }

        public void setAplicacao(String aplicacao) {
            this.aplicacao = aplicacao;
        }

    }
}
