/*
 * Fills reports for the empenho, liquidação, pagamento, caixa, bank and projection screens from
 * fixture data for órgão 080000 and year 2080, then checks the text each report emits. Each test
 * builds a report with the SQL its screen would pass and calls exibirRelatorio, and
 * Relatorios.texto() returns what was rendered. Some tests add or change rows first to reach a
 * case, such as an annulled liquidation or a payment split in two. Global.exercicio is shared
 * static state: tests that change it set it back. The projection test removes its inserted rows in
 * a finally block.
 */
package relatorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import relatorio.tesouraria.*;

import teste.Banco;
import teste.Dialogos;
import teste.Relatorios;

/**
 * Reports whose screens belong to other parts (empenho, liquidação, pagamento, caixa and bank
 * screens): each one filled through its own class with the rows those screens select.
 */
public class RelatoriosTest {

    /**
     * Fresh database access for each test, set up by dados.
     */
    private Acesso acesso;

    @Before
    public void dados() throws Exception {
        // Loads the 2080 movement fixture before every test so each one sees the same base rows.
        acesso = Relatorios.movimento2080();
        Dialogos.iniciar();
    }

    /**
     * Fails on the first missing part and prints the whole text; a null text counts as missing.
     */
    private static void contem(String texto, String... partes) {
        for (String p : partes) {
            assertTrue("falta \"" + p + "\" em:\n" + texto, texto != null && texto.contains(p));
        }
    }

    /**
     * Shared by the commitment list and the extra-commitment list, which both read these columns.
     */
    private static final String EMPENHOS = "SELECT E.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, E.DOCUMENTO, F.NOME AS FORNECEDOR, E.VALOR, E.ID_EXTRA\n"
            + "FROM CONTABIL_EMPENHO E INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
            + "WHERE E.ID_ORGAO = '080000' AND E.ID_EXERCICIO = 2080 ORDER BY E.ID_EMPENHO";

    @Test
    public void listagensDeEmpenhos() throws Exception {
        new RptRelacaoEmpenho(acesso, true, EMPENHOS).exibirRelatorio();
        // Amounts here use the comma-thousands, dot-decimal form, as in "1,500.00"; the caixa
        // reports below use "2.000,00".
        contem(Relatorios.texto(), "Relação de Empenhos", "8001/000", "PADARIA", "1,500.00");
        new RptListaEmpenhoExtra(acesso, true, EMPENHOS).exibirRelatorio();
        contem(Relatorios.texto(), "LISTAGEM DE EMPENHOS EXTRA", "JOSE OITAVO", "RPA 802");
    }

    @Test
    public void controleDoSubempenho() throws Exception {
        String sql = "SELECT L.DATA, 1 AS NUMERO, L.DOCUMENTO AS HISTORICO, L.DOCUMENTO, L.VALOR FROM CONTABIL_LIQUIDACAO L WHERE L.ID_REGEMPENHO = 8001";
        new RptControleSubEmpenho(null, acesso, true, sql, "8001", "MERENDA", true, false).exibirRelatorio();
        contem(Relatorios.texto(), "EMPENHO Nº: 8001", "NF 801", "1,000.00");
        // Adding AND 1 = 0 makes the query return no rows, so the report must print "Não
        // subempenhado".
        new RptControleSubEmpenho(null, acesso, true, sql + " AND 1 = 0", "8001", "MERENDA", true, true).exibirRelatorio();
        contem(Relatorios.texto(), "Não subempenhado");
    }

    @Test
    public void etiquetasDeEmpenho() throws Exception {
        String sql = "SELECT E.DATA, E.ID_EMPENHO, F.NOME, E.ID_FICHA, D.ID_DESPESA, E.VALOR, FH.ID_UNIDADE, E.VENCIMENTO, E.NUMERO,\n"
                + "E.ID_EMPENHO, E.ID_EXERCICIO, FH.ID_APLICACAO, E.ID_REGEMPENHO, 'OF 8'\nFROM CONTABIL_EMPENHO E\n"
                + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO WHERE E.ID_REGEMPENHO = 8001";
        // Label models 1 to 3 must all show the supplier and the value of empenho 8001.
        for (int modelo = 1; modelo <= 3; modelo++) {
            new RptEmpenhoEtiqueta(null, acesso, true, sql, modelo).exibirRelatorio();
            contem(Relatorios.texto(), "PADARIA", "1,000.00");
        }
    }

    @Test
    public void guiaDeRecolhimentoDasRetencoes() throws Exception {
        // Copies 2 and 3 of the collection slip both show retention 125.00 on liquidação 8001.
        for (int via = 2; via <= 3; via++) {
            new RptGrd(null, acesso, true, "WHERE E.ID_ORGAO = '080000'", " AND L.ID_LIQUIDACAO = 8001", "GRD", via).exibirRelatorio();
            contem(Relatorios.texto(), "PADARIA", "NF 801", "125.00");
        }
        // Liquidação 8001 anulada e liquidada de novo (8006) com 20,00 de retenção: só essa retenção conta.
        Banco.executar("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, DOCUMENTO, ANULACAO) VALUES (8005, 8001, '2080-03-20', -1000, 'NF 801', 'S')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, DOCUMENTO, ANULACAO) VALUES (8006, 8001, '2080-03-21', 1000, 'NF 806', 'N')",
                "INSERT INTO CONTABIL_RETENCAO (ID_RETENCAO, ID_REGEMPENHO, ID_EXTRA, TIPO_FICHA, ID_ORGAO, ID_EXERCICIO, ID_LIQUIDACAO, VALOR) VALUES (8005, 8001, 8001, 'E', '080000', 2080, 8006, 20)");
        // Only the 20,00 retention tied to 8006 counts: the net is 1000 − 20 = 980.00, and 145.00,
        // which is 125 + 20, must not appear.
        new RptGrd(null, acesso, true, "WHERE E.ID_ORGAO = '080000'", " AND L.ID_LIQUIDACAO = 8006", "GRD", 2).exibirRelatorio();
        String grd = Relatorios.texto();
        contem(grd, "NF 806", "20.00", "980.00");
        assertTrue(grd, !grd.contains("145.00"));
    }

    @Test
    public void liquidacoesPorSubelementoLevamAFicha() throws Exception {
        String sql = "SELECT L.DATA, E.ID_EMPENHO, E.NUMERO, E.ID_FICHA, F.NOME, D.ID_DESPESA, L.VALOR, FH.ID_UNIDADE, D.ID_DESPESA, E.ID_REGEMPENHO,\n"
                + "L.DOCUMENTO, L.ID_LIQUIDACAO\nFROM CONTABIL_LIQUIDACAO L INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO WHERE E.ID_ORGAO = '080000' ORDER BY L.DATA";
        // Both liquidations of March, 8001 and 8002, must be listed for the codes 'EMO' and 'SEO'
        // in the date range.
        new RptLiquidacaoSubelemento(null, acesso, true, sql, "LIQUIDAÇÕES", "MARÇO", "'EMO', 'SEO'", "2080-03-01", "2080-03-31").exibirRelatorio();
        contem(Relatorios.texto(), "PADARIA", "8001", "8002", "RPA 802");
    }

    @Test
    public void minutaDoDecreto() throws Exception {
        String sql = "SELECT DE.DATA, C.ID_DECRETO, '1' AS TIPO, C.CREDITO_ADICIONAL, C.ID_TIPOCRED, FH.ID_UNIDADE, U.NOME AS UNIDADE,\n"
                + "FH.ID_PROGRAMA, PR.NOME AS PROGRAMA, FH.ID_PROJETO, P.NOME AS PROJETO, D.ID_DESPESA, D.NOME AS DESPESA, C.VALOR\n"
                + "FROM CONTABIL_CREDITO C INNER JOIN CONTABIL_DECRETO DE ON DE.ID_DECRETO = C.ID_DECRETO AND DE.ID_ORGAO = C.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = C.ID_FICHA AND FH.ID_ORGAO = C.ID_ORGAO AND FH.ID_EXERCICIO = C.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_UNIDADE U ON U.ID_UNIDADE = FH.ID_UNIDADE AND U.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_PROGRAMA PR ON PR.ID_PROGRAMA = FH.ID_PROGRAMA AND PR.ID_EXERCICIO = FH.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_PROJETO P ON P.ID_PROJETO = FH.ID_PROJETO AND P.ID_ORGAO = FH.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA WHERE C.ID_ORGAO = '080000'";
        // The decree draft must carry the credit of 700.00 for the MERENDA line.
        new RptMinuta(null, acesso, true, sql, 700).exibirRelatorio();
        contem(Relatorios.texto(), "MERENDA", "700.00");
    }

    @Test
    public void conciliacaoBancariaEConferencia() throws Exception {
        String sql = "select b.NOME, co.NOME, co.NUMERO, co.ID_CONTA, co.agencia, co.digito_agencia, co.digito_conta\nfrom contabil_conta co\n"
                + "inner join contabil_banco b on b.ID_BANCO = co.ID_BANCO\nwhere co.ID_ORGAO = '080000'\norder by 1, 2";
        // Models 1 and 2 of the bank reconciliation for month 3 must both show the bank,
        // MARÇO/2080 and 1,400.00.
        for (int modelo = 1; modelo <= 2; modelo++) {
            new RptConciliacao(acesso, true, sql, 3, modelo, false, "").exibirRelatorio();
            contem(Relatorios.texto(), "BANCO DO OITO", "MARÇO/2080", "1,400.00");
        }
        new RptConferenciaExtrato(null, acesso, "SELECT C.ID_CONTA, C.NOME, X.MARCO FROM CONTABIL_CONTA C INNER JOIN CONTABIL_CONCIL_AJUSTE_EXTRATO X"
                + " ON X.ID_CONTA = C.ID_CONTA AND X.ID_ORGAO = C.ID_ORGAO WHERE C.ID_ORGAO = '080000'", true, 3, false).exibirRelatorio();
        contem(Relatorios.texto(), "BANCO OITO MOVIMENTO", "1,500.00");
    }

    @Test
    public void boletimDaReceitaECopiasDeCheque() throws Exception {
        new RptBoletimReceita(acesso, true, "02/03/2080", null).exibirRelatorio();
        String boletim = Relatorios.texto();
        contem(boletim, "DATA: 02/03/2080", "IPTU OITO", "2,000.00", "-18,000.00", "INSS RETIDO", "30.00");
        // The -19,970.00 figure must not show in the March boletim.
        assertTrue(boletim, !boletim.contains("-19,970.00"));
        new RptChequeCopia(acesso, "SELECT C.NOME, C.NUMERO AS NUM_CHEQUE, C.VALOR, B.NOME AS BANCO, CO.NUMERO AS NUM_CONTA, CO.NOME AS NOME_CONTA\n"
                + "FROM CONTABIL_CHEQUE C INNER JOIN CONTABIL_CONTA CO ON CO.ID_CONTA = C.ID_CONTA AND CO.ID_ORGAO = C.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_BANCO B ON B.ID_BANCO = CO.ID_BANCO WHERE C.ID_CHEQUE = 8001", true, "DE MARÇO").exibirRelatorio();
        contem(Relatorios.texto(), "LISTAGEM DE CHEQUES DE MARÇO", "808001", "600.00");
        // Printing the cheque copy must leave COPIA_IMPRESSA set to 'S' in the database.
        assertEquals("S", acesso.getPrimeiroValorStr(acesso.getEddyConexao(), "SELECT COPIA_IMPRESSA FROM CONTABIL_CHEQUE WHERE ID_CHEQUE = 8001"));
    }

    @Test
    public void caixaMensalAnualEDiario() throws Exception {
        // Sums every caixa column for March; this report writes amounts as "2.000,00".
        new RptConciliacaoCaixa(acesso, true, "SELECT SUM(VL_RECEITA) AS VL_RECEITA, SUM(VL_RECEITA_EXTRA) AS VL_RECEITA_EXTRA, SUM(VL_INTER_ATIVA) AS VL_INTER_ATIVA,\n"
                + "SUM(VL_RETIRADA) AS VL_RETIRADA, SUM(VL_ANULA_RECEITA) AS VL_ANULA_RECEITA, SUM(VL_PAGTO) AS VL_PAGTO, SUM(VL_PAGTO_EXTRA) AS VL_PAGTO_EXTRA,\n"
                + "SUM(VL_INTER_PASSIVA) AS VL_INTER_PASSIVA, SUM(VL_DEPOSITO) AS VL_DEPOSITO, SUM(VL_ANULA_PAGTO) AS VL_ANULA_PAGTO\n"
                + "FROM CONTABIL_CAIXA WHERE ID_ORGAO = '080000' AND ID_EXERCICIO = 2080 AND EXTRACT(MONTH FROM DATA) = 3", "", 3).exibirRelatorio();
        contem(Relatorios.texto(), "MARÇO/2080", "2.000,00", "600,00");
        new RptConciliacaoCaixaAnual(acesso, true, "", 2080).exibirRelatorio();
        contem(Relatorios.texto(), "2080", "2.000,00");
        // Ano pedido diferente do ano da sessão: saldos e totais do ano pedido.
        Global.exercicio = 2079;
        new RptConciliacaoCaixaAnual(acesso, true, "", 2080).exibirRelatorio();
        Global.exercicio = 2080;
        contem(Relatorios.texto(), "2080", "3.400,00");
        new RptDiarioCaixa(null, acesso, "'2080-03-01' and '2080-03-31'", true, "").exibirRelatorio();
        contem(Relatorios.texto(), "02/03/2080", "2,000.00");
        new RptDiarioCaixa2(null, acesso, "'2080-03-01' and '2080-03-31'", true, "").exibirRelatorio();
        contem(Relatorios.texto(), "2,000.00");
    }

    @Test
    public void pagamentosListadosAgrupadosEPorCategoria() throws Exception {
        String sql = "SELECT P.DATA, E.ID_EMPENHO, E.NUMERO, F.NOME, C.NOME, P.DOCUMENTO, P.VALOR, E.ID_REGEMPENHO, D.ID_DESPESA, FH.ID_APLICACAO,\n"
                + "E.ID_EXERCICIO, D.NOME, E.ID_EXERCICIO\nFROM CONTABIL_PAGAMENTO P INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = P.ID_REGEMPENHO\n"
                + "INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\n"
                + "INNER JOIN CONTABIL_CONTA C ON C.ID_CONTA = P.ID_CONTA AND C.ID_ORGAO = P.ID_ORGAO\n"
                + "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO WHERE P.ID_ORGAO = '080000' ORDER BY P.DATA";
        // With the last flag true, the output also carries aplicação 822000000; with grouping 1,
        // lines are grouped under the expense code and name.
        new RptPagtoProcessa(null, acesso, true, sql, "PAGAMENTOS", "MARÇO", "", "'2080-03-01'", "'2080-03-31'", 0, false).exibirRelatorio();
        contem(Relatorios.texto(), "PAGAMENTOS", "OP 801", "PADARIA", "600.00");
        new RptPagtoProcessa(null, acesso, true, sql, "PAGAMENTOS", "MARÇO", "", "'2080-03-01'", "'2080-03-31'", 0, true).exibirRelatorio();
        contem(Relatorios.texto(), "822000000", "OP 801");
        new RptPagtoProcessa(null, acesso, true, sql, "PAGAMENTOS", "MARÇO", "", "'2080-03-01'", "'2080-03-31'", 1, false).exibirRelatorio();
        contem(Relatorios.texto(), "3.3.90.30.01.0", "GENEROS DE", "OP 802");
    }

    @Test
    public void pagamentosAVencer() throws Exception {
        String sql = "select DISTINCT e.DATA, E.ID_EMPENHO, E.ID_EMPENHO AS NUM_EMPENHO, E.NUMERO, E.ID_FICHA, F.NOME AS FORNECEDOR, D.ID_DESPESA||' '||D.NOME AS DESPESA,\n"
                + "FH.ID_APLICACAO AS ID_RECURSO, FH.ID_UNIDADE, L.VENCIMENTO, E.TIPO_DESPESA, E.ID_EXERCICIO, CAST(NULL AS INTEGER) AS ID_ORDEM, E.VALOR, E.ID_ORGAO\n"
                + "FROM CONTABIL_LIQUIDACAO L LEFT JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = L.ID_REGEMPENHO\n"
                + "LEFT JOIN CONTABIL_FICHA_DESPESA FH ON FH.ID_FICHA = E.ID_FICHA AND FH.ID_ORGAO = E.ID_ORGAO AND FH.ID_EXERCICIO = E.ID_EXERCICIO\n"
                + "LEFT JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_SUBELEMENTO\n"
                + "LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = E.ID_FORNECEDOR AND F.ID_ORGAO = E.ID_ORGAO\nwhere E.ID_ORGAO = '080000' ORDER BY L.VENCIMENTO";
        // Fixes the session year, since another test changes this static field.
        Global.exercicio = 2080;
        // The deprecated Date constructor counts years from 1900 and months from 0, so (180, 2,
        // 31) is 31 March 2080.
        new RptPagtoRelacionado(acesso, true, sql, "PAGAMENTOS A VENCER", "VENCIMENTO - 31/03/2080", new Date(180, 2, 31)).exibirRelatorio();
        contem(Relatorios.texto(), "PAGAMENTOS A VENCER", "JOSE OITAVO", "1,500.00");
    }

    @Test
    public void siopePorAplicacaoSemVinculoNaoSomaOSalarioEducacao() throws Exception {
        // The aplicação 822000000 is not linked to education, so no salário-educação total line.
        new RptSIOPE(null, acesso, true, "SELECT DISTINCT FU.ID_FUNCAO, SF.ID_FUNCAO, SF.NOME, D.ID_DESPESA\nFROM CONTABIL_FICHA_DESPESA FH\n"
                + "INNER JOIN CONTABIL_FUNCAO SF ON SF.ID_REGFUNCAO = FH.ID_REGFUNCAO\nINNER JOIN CONTABIL_FUNCAO FU ON FU.ID_REGFUNCAO = SF.ID_PARENTE\n"
                + "INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\nWHERE FH.ID_ORGAO = '080000' AND FH.ID_EXERCICIO = 2080 AND FU.ID_FUNCAO = '12'\nORDER BY 1, 2, 4",
                "SIOPE - Despesa com educação", "PERÍODO: 01/01/2080 A 31/03/2080", false, Util.brToJavaDate("01/01/2080"), Util.brToJavaDate("31/03/2080"),
                false, 3, "'822000000'", "822000000").exibirRelatorio();
        String texto = Relatorios.texto();
        contem(texto, "ENSINO FUNDAMENTAL");
        assertTrue(texto, !texto.contains("VINCULADAS A CONTRIBUI"));
    }
    @Test
    public void despesaMensalPagaPeloValorPago() throws Exception {
        // Empenho 8001 (1.000,00 in March) is paid 600,00 and 100,00 of it.
        acesso.executarSQLbd("INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DATA, VALOR, DOCUMENTO, ID_CONTA, ANULACAO)"
                + " VALUES (8009, 8001, '080000', 2080, '2080-03-20', 100, 'OP 809', 8001, 'N')");
        new RptDespesaMensalUnid(acesso, true, 3, null, null, null, null, null, null, true).exibirRelatorio();
        String texto = Relatorios.texto();
        contem(texto, "DESPESA PAGA", "700.00");
        assertTrue(texto, !texto.contains("1,000.00") && !texto.contains("2,000.00"));
    }
    @Test
    public void orcamentoDaCriancaSemMarcaDeExclusivoNaoContaComoExclusivo() throws Exception {
        // Ficha 8001 (criança) sem a marca de exclusivo e 40% não exclusivo: a liquidação de 1000 dá 400 não exclusivo e nada exclusivo.
        acesso.executarSQL("UPDATE CONTABIL_FICHA_DESPESA SET EXCLUSIVO = NULL, VL_EXCLUSIVO = 40 WHERE ID_FICHA = 8001 AND ID_ORGAO = '080000' AND ID_EXERCICIO = 2080");
        String de = "\nFROM CONTABIL_FICHA_DESPESA FH INNER JOIN CONTABIL_FUNCAO S ON S.ID_REGFUNCAO = FH.ID_REGFUNCAO INNER JOIN CONTABIL_FUNCAO F ON F.ID_REGFUNCAO = S.ID_PARENTE\n"
                + "WHERE FH.ID_ORGAO = '080000' AND FH.ID_EXERCICIO = 2080 AND FH.CRIANCA = 'S'";
        // getRelatorio returns the rows, and the first row's map holds the totals by key.
        Map linha = (Map) new Rpt2nivel(acesso, true, "SELECT DISTINCT F.ID_FUNCAO, S.ID_FUNCAO, S.ID_REGFUNCAO" + de, "", "01/01/2080", "31/12/2080").getRelatorio().get(0);
        // 40% of the 1000 liquidation gives 400 as not exclusive; with EXCLUSIVO null, the
        // exclusive totals stay 0.
        assertEquals(400.0, (Double) linha.get("ocaNaoEx"), 0.001);
        assertEquals(0.0, (Double) linha.get("ocaEx"), 0.001);
        linha = (Map) new Rpt2nivelAcao(acesso, true, "SELECT DISTINCT F.ID_FUNCAO, S.ID_FUNCAO, S.ID_REGFUNCAO, F.ID_REGFUNCAO, FH.ID_PROGRAMA, FH.ID_PROGRAMA, FH.ID_PROJETO, FH.ID_PROJETO" + de,
                "", "01/01/2080", "31/12/2080").getRelatorio().get(0);
        assertEquals(0.0, (Double) linha.get("ocaEx"), 0.001);
        assertEquals(0.0, (Double) linha.get("AcaoOcaEx"), 0.001);
    }

    @Test
    public void projecaoDaReceitaPeloMesDoLancamento() throws Exception {
        // January has no entry this year: February's value stays in month 2 and the projection
        // reads last year's months by their own number.
        for (String sql : new String[] {"INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_RECEITA, NOME, NIVEL, ID_EXERCICIO, ID_PARENTE) VALUES (8901, '100000000', 'CORRENTES', 0, 2080, NULL)",
                "INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_RECEITA, NOME, NIVEL, ID_EXERCICIO, ID_PARENTE) VALUES (8902, '170000000', 'TRANSFERENCIAS', 1, 2080, 8901)",
                "INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_RECEITA, NOME, NIVEL, ID_EXERCICIO, ID_PARENTE) VALUES (8903, '172200000', 'DO ESTADO', 2, 2080, 8902)",
                "INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_RECEITA, NOME, NIVEL, ID_EXERCICIO, ID_PARENTE) VALUES (8904, '172201010', 'FUNDEB OITO', 3, 2080, 8903)",
                "INSERT INTO CONTABIL_FICHA_RECEITA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGRECEITA, ID_APLICACAO, ID_RECURSO, VL_ORCADA) VALUES (8901, '080000', 2080, 8904, '02000000', '02000000', 0)",
                "INSERT INTO CONTABIL_FICHA_RECEITA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGRECEITA, ID_APLICACAO, ID_RECURSO, VL_ORCADA) VALUES (8901, '080000', 2079, 8904, '02000000', '02000000', 0)",
                "INSERT INTO CONTABIL_LANCTO_RECEITA (ID_LANCTO, TIPO, ID_ORGAO, ID_EXERCICIO, ID_FICHA, ID_APLICACAO, DATA, VALOR, TIPO_FICHA) VALUES (8901, 'REO', '080000', 2080, 8901, '02000000', '2080-02-10', 1100, 'O')",
                "INSERT INTO CONTABIL_LANCTO_RECEITA (ID_LANCTO, TIPO, ID_ORGAO, ID_EXERCICIO, ID_FICHA, ID_APLICACAO, DATA, VALOR, TIPO_FICHA) VALUES (8902, 'REO', '080000', 2079, 8901, '02000000', '2079-01-10', 1000, 'O')",
                "INSERT INTO CONTABIL_LANCTO_RECEITA (ID_LANCTO, TIPO, ID_ORGAO, ID_EXERCICIO, ID_FICHA, ID_APLICACAO, DATA, VALOR, TIPO_FICHA) VALUES (8903, 'REO', '080000', 2079, 8901, '02000000', '2079-02-10', 1000, 'O')"}) {
            acesso.executarSQLbd(sql);
        }
        try {
            Map fundeb = new HashMap();
            // Both reports fill their map through the same "Receita" step, with prefixes "estado"
            // and "per3_".
            Relatorios.chamar(new RptProjecaoFundeb(acesso.getEddyConexao(), true, 3, "MARÇO", 0), "Receita", fundeb, "estado", "per3_");
            Map projecao = new HashMap();
            Relatorios.chamar(new RptProjecao(acesso.getEddyConexao(), true, 3, "MARÇO", 0), "Receita", projecao, "estado", "per3_");
            for (Map p : new Map[] {fundeb, projecao}) {
                // Keys read as estado followed by year and month: 1 is last year and 2 is this
                // year, so estado2_2 is 1100, estado1_1 and estado1_2 are 1000, estado2_3 is 0 and
                // estado2_1 is absent.
                assertNull(p.get("estado2_1"));
                assertEquals(1100.0, (Double) p.get("estado2_2"), 0.001);
                assertEquals(1000.0, (Double) p.get("estado1_1"), 0.001);
                assertEquals(1000.0, (Double) p.get("estado1_2"), 0.001);
                assertEquals(0.0, (Double) p.get("estado2_3"), 0.001);
            }
        } finally {
            // These rows are removed even when an assertion fails, so they do not reach later
            // tests.
            acesso.executarSQLbd("DELETE FROM CONTABIL_LANCTO_RECEITA WHERE ID_LANCTO BETWEEN 8901 AND 8903 AND ID_ORGAO = '080000'");
            acesso.executarSQLbd("DELETE FROM CONTABIL_FICHA_RECEITA WHERE ID_FICHA = 8901 AND ID_ORGAO = '080000'");
            acesso.executarSQLbd("DELETE FROM CONTABIL_RECEITA WHERE ID_REGRECEITA BETWEEN 8901 AND 8904");
        }
    }

    @Test
    public void projecao31901143LiquidadaNasAplicacoesDoEmpenhado() throws Exception {
        // The merenda empenho (1000, liquidated in March) moved to subelement 31901143 and aplicação 01221.
        acesso.executarSQL("INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, NOME, NIVEL, ID_PARENTE, ID_EXERCICIO) VALUES (8190, '319011430', 'ABONO', 5, NULL, 2080)");
        // Moves empenho 8001 to subelement 319011430 and its ficha to aplicação 012210000.
        acesso.executarSQL("UPDATE CONTABIL_EMPENHO SET ID_SUBELEMENTO = 8190 WHERE ID_REGEMPENHO = 8001");
        acesso.executarSQL("UPDATE CONTABIL_FICHA_DESPESA SET ID_APLICACAO = '012210000' WHERE ID_FICHA = 8001 AND ID_EXERCICIO = 2080 AND ID_ORGAO = '080000'");
        RptProjecao rpt = new RptProjecao(acesso.getEddyConexao(), true, 3, "MARÇO", 0);
        // For month 3, both the committed and the liquidated value must be the full 1000.
        assertEquals(1000.0, (Double) Relatorios.chamar(rpt, "getEmpenhada31901143", 3), 0.001);
        assertEquals(1000.0, (Double) Relatorios.chamar(rpt, "getLiquidada31901143", 3), 0.001);
    }

    @Test
    public void projecaoComConsultaQueFalhaNaoSaiComoSucesso() throws Exception {
        // The database connection is lost before the report reads its parameters.
        componente.EddyConnection perdida = acesso.novaTransacao();
        // The connection is closed before the report uses it, so its first query fails.
        perdida.close();
        try {
            Relatorios.chamar(new RptProjecao(perdida, true, 3, "MARÇO", 0), "parametrosRelatorio", new HashMap());
            // Reached only if parametrosRelatorio returned normally.
            fail("a falha da consulta não chegou a quem emite o relatório");
        } catch (RuntimeException e) {
            // emitir passes it on, and DlgProjecao shows it with Util.erro.
        }
    }
}
