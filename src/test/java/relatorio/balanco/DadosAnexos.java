/*
 * Builds one fixed data set for the annex and balancete tests and turns what a report displays
 * into text for assertions. preparar first wipes the 090000 rows and the 9000-9999 ids. It then
 * writes the structure, the despesa and receita trees, the fichas and movements, a chart of
 * accounts with ledger balances for both 2026 and 2012, the diário and the extra fichas, and sets
 * pronto last. textoVisualizado takes the JasperPrint out of each open JasperViewer by reflection,
 * and texto exports it to PDF and converts it with pdftotext. tem then matches the expected
 * figures whatever number format the text uses.
 */
package relatorio.balanco;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import teste.Banco;

/**
 * Test data of the annex reports, all in órgão 090000 (ids 9000-9999) of exercise 2026 and, for the
 * Lei 4.320 plan, the same ledger in 2012: a receita and a despesa tree, two fichas de despesa
 * (pessoal 5000 + 500 of créditos, investimento 3000), empenhos 1200 - 200 and 800, a liquidação of
 * 1000, a payment of 900, a receita ficha (orçada 2000, arrecadada 1500 - 100), a ficha extra,
 * a repasse of 250 from 090000 to 020000, the ledger (CONTABIL_RAZAO) of caixa 1000 + 500 - 200,
 * bens móveis 4000 + 600, pessoal a pagar 300 + 100, VPD 900, VPA 1500, and the diário of the
 * budget accounts. Also reads back what a report shows in its viewer.
 */
public class DadosAnexos {

    /**
     * Kept with its single quotes, the form in which the tests pass the órgão to the reports.
     */
    public static final String ORGAO = "'090000'";

    /**
     * Set only after every insert has succeeded. A failure part way leaves it false, so the next
     * call deletes and rebuilds everything.
     */
    private static boolean pronto;

    /**
     * Synchronized so that two callers cannot interleave their DELETE and INSERT batches.
     */
    public static synchronized void preparar() throws Exception {
        Banco.acesso();
        if (pronto) {
            return;
        }
        // Rows that point at others are deleted before the rows they point at, and every id range
        // used by the inserts below is covered, so a rerun does not collide. The modalidades are
        // only added when absent and exercise 2012 is upserted; these rows are never deleted.
        Banco.executar(
            "DELETE FROM CONTABIL_RAZAO WHERE ID_ORGAO = '090000'",
            "DELETE FROM CONTABIL_DIARIO WHERE ID_DIARIO BETWEEN 9000 AND 9999",
            "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO BETWEEN 9000 AND 9999",
            "DELETE FROM CONTABIL_PAGAMENTO WHERE ID_PAGTO BETWEEN 9000 AND 9999",
            "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO BETWEEN 9000 AND 9999",
            "DELETE FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO BETWEEN 9000 AND 9999",
            "DELETE FROM CONTABIL_CREDITO WHERE ID_ORGAO = '090000'",
            "DELETE FROM CONTABIL_FICHA_DESPESA WHERE ID_ORGAO = '090000'",
            "DELETE FROM CONTABIL_FICHA_RECEITA WHERE ID_ORGAO = '090000'",
            "DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_ORGAO = '090000'",
            "DELETE FROM CONTABIL_LANCTO_RECEITA WHERE ID_ORGAO = '090000'",
            "DELETE FROM CONTABIL_TRANSF_BANCARIA WHERE ID_TRANSFERE BETWEEN 9000 AND 9999",
            "DELETE FROM CONTABIL_DESPESA WHERE ID_REGDESPESA BETWEEN 9000 AND 9999",
            "DELETE FROM CONTABIL_RECEITA WHERE ID_REGRECEITA BETWEEN 9000 AND 9999",
            "DELETE FROM CONTABIL_FUNCAO WHERE ID_REGFUNCAO BETWEEN 9000 AND 9999",
            "DELETE FROM CONTABIL_PROJETO WHERE ID_ORGAO = '090000'",
            "DELETE FROM CONTABIL_PROGRAMA WHERE ID_PROGRAMA = '9001'",
            "DELETE FROM CONTABIL_UNIDADE WHERE ID_ORGAO = '090000'",
            "DELETE FROM FORNECEDOR WHERE ID_ORGAO = '090000'",
            "DELETE FROM CONTABIL_ORGAO WHERE ID_ORGAO = '090000'",
            "UPDATE OR INSERT INTO EXERCICIO (ID_EXERCICIO, ASSINATURA1, CARGO_ASSINA1) VALUES (2012, 'FULANO', 'PREFEITO') MATCHING (ID_EXERCICIO)",
            "INSERT INTO CONTABIL_ORGAO (ID_ORGAO, NOME, ESTADO) VALUES ('090000', 'FUNDO DE TESTE DOS ANEXOS', 'SP')",
            "INSERT INTO FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME) VALUES (9001, '090000', 'FORNECEDOR DE ANEXOS')",
            "INSERT INTO LICITACAO_MODALIDADE (ID_MODALIDADE, NOME) SELECT 1, 'CONVITE' FROM RDB$DATABASE WHERE NOT EXISTS (SELECT 1 FROM LICITACAO_MODALIDADE WHERE ID_MODALIDADE = 1)",
            "INSERT INTO LICITACAO_MODALIDADE (ID_MODALIDADE, NOME) SELECT 5, 'DISPENSA' FROM RDB$DATABASE WHERE NOT EXISTS (SELECT 1 FROM LICITACAO_MODALIDADE WHERE ID_MODALIDADE = 5)",
            "INSERT INTO CONTABIL_UNIDADE (ID_EXERCICIO, ID_ORGAO, ID_UNIDADE, NOME) VALUES (2026, '090000', '090000', 'FUNDO DE ANEXOS')",
            "INSERT INTO CONTABIL_UNIDADE (ID_EXERCICIO, ID_ORGAO, ID_UNIDADE, NOME, ID_PARENTE) VALUES (2026, '090000', '090100', 'SECRETARIA DE ANEXOS', '090000')",
            "INSERT INTO CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, NOME) VALUES (9001, '04', 'ADMINISTRACAO')",
            "INSERT INTO CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, NOME, ID_PARENTE) VALUES (9002, '122', 'ADMINISTRACAO GERAL', 9001)",
            "INSERT INTO CONTABIL_PROJETO (ID_EXERCICIO, ID_ORGAO, ID_PROJETO, NOME) VALUES (2026, '090000', '2001', 'MANUTENCAO DA SECRETARIA')",
            "INSERT INTO CONTABIL_PROJETO (ID_EXERCICIO, ID_ORGAO, ID_PROJETO, NOME) VALUES (2026, '090000', '1001', 'CONSTRUCAO DA SEDE')",
            "INSERT INTO CONTABIL_PROGRAMA (ID_EXERCICIO, ID_PROGRAMA, NOME) VALUES (2026, '9001', 'GESTAO DOS ANEXOS')");
        // Two five-level despesa chains, each row pointing at the one before it. The leaves 9005
        // and 9015 are the elements that the fichas and empenhos use.
        despesa(9001, null, "3000000000", "DESPESAS CORRENTES", 0);
        despesa(9002, 9001, "3100000000", "PESSOAL E ENCARGOS SOCIAIS", 1);
        despesa(9003, 9002, "3190000000", "APLICACOES DIRETAS", 2);
        despesa(9004, 9003, "3190110000", "VENCIMENTOS E VANTAGENS", 3);
        despesa(9005, 9004, "3190110100", "VENCIMENTOS DO PESSOAL", 4);
        despesa(9011, null, "4000000000", "DESPESAS DE CAPITAL", 0);
        despesa(9012, 9011, "4400000000", "INVESTIMENTOS", 1);
        despesa(9013, 9012, "4490000000", "APLICACOES DIRETAS DE CAPITAL", 2);
        despesa(9014, 9013, "4490520000", "EQUIPAMENTOS", 3);
        despesa(9015, 9014, "4490520100", "MOVEIS E EQUIPAMENTOS", 4);
        // A seven-level receita chain whose leaf 9007 (1112020101) is the account of receita ficha
        // 9001 and of the receita diário entries.
        receita(9001, null, "1000000000", "RECEITAS CORRENTES", 0);
        receita(9002, 9001, "1100000000", "RECEITA TRIBUTARIA", 1);
        receita(9003, 9002, "1110000000", "IMPOSTOS", 2);
        receita(9004, 9003, "1112000000", "IMPOSTOS SOBRE O PATRIMONIO", 3);
        receita(9005, 9004, "1112020000", "IPTU", 4);
        receita(9006, 9005, "1112020100", "IPTU PRINCIPAL", 5);
        receita(9007, 9006, "1112020101", "IPTU DE TESTE", 6);
        // Ficha 9001 gets 5000 plus a 500 crédito. Empenhos come to 1200 - 200 on ficha 9001 and
        // 800 on 9002, 1800 in all. Empenho 9004, dated 2 January, is the 345 that the restos
        // tests expect. Empenho 9002 has no fornecedor and 9004 has no modalidade.
        Banco.executar(
            "INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGDESPESA, ID_UNIDADE, ID_REGFUNCAO, ID_PROJETO, ID_PROGRAMA, ID_APLICACAO, TIPO_FICHA, VL_ORCADA)"
                + " VALUES (9001, '090000', 2026, 9005, '090100', 9002, '2001', '9001', '01110000', 'O', 5000)",
            "INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGDESPESA, ID_UNIDADE, ID_REGFUNCAO, ID_PROJETO, ID_PROGRAMA, ID_APLICACAO, TIPO_FICHA, VL_ORCADA)"
                + " VALUES (9002, '090000', 2026, 9015, '090100', 9002, '1001', '9001', '01500000', 'O', 3000)",
            "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_FICHA, ID_ORGAO, ID_EXERCICIO, DATA, VALOR) VALUES (9001, 9001, '090000', 2026, '2026-02-10', 500)",
            "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_SUBELEMENTO, TIPO_DESPESA, DATA, VALOR, ID_MODALIDADE, ID_FORNECEDOR)"
                + " VALUES (9001, 9001, 9001, '090000', 2026, 9005, 'EMO', '2026-03-10', 1200, 5, 9001)",
            "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_SUBELEMENTO, TIPO_DESPESA, DATA, VALOR, ID_MODALIDADE)"
                + " VALUES (9002, 9001, 9001, '090000', 2026, 9005, 'EOA', '2026-03-20', -200, 5)",
            "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_SUBELEMENTO, TIPO_DESPESA, DATA, VALOR, ID_MODALIDADE, ID_FORNECEDOR)"
                + " VALUES (9003, 9002, 9002, '090000', 2026, 9015, 'EMO', '2026-03-12', 800, 1, 9001)",
            "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_SUBELEMENTO, TIPO_DESPESA, DATA, VALOR, ID_FORNECEDOR)"
                + " VALUES (9004, 9003, 9001, '090000', 2026, 9005, 'EMR', '2026-01-02', 345, 9001)",
            "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR) VALUES (9001, 9001, '2026-03-15', 1000)",
            "INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DATA, VALOR) VALUES (9001, 9001, '090000', 2026, '2026-03-25', 900)",
            "INSERT INTO CONTABIL_FICHA_RECEITA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGRECEITA, VL_ORCADA) VALUES (9001, '090000', 2026, 9007, 2000)",
            "INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, ID_LANCTO, ID_FICHA, ID_ORGAO, ID_EXERCICIO, DATA, VALOR) VALUES ('REO', 9001, 9001, '090000', 2026, '2026-03-05', 1500)",
            "INSERT INTO CONTABIL_LANCTO_RECEITA (TIPO, ID_LANCTO, ID_FICHA, ID_ORGAO, ID_EXERCICIO, DATA, VALOR) VALUES ('ROA', 9002, 9001, '090000', 2026, '2026-03-06', -100)",
            "INSERT INTO CONTABIL_TRANSF_BANCARIA (ID_TRANSFERE, ID_EXERCICIO, ID_ORGAO, ID_ORIGEM, ID_DESTINO, DATA, DOCUMENTO, VALOR)"
                + " VALUES (9001, 2026, '090000', '090000', '020000', '2026-03-08', 'DOC9001', 250)");
        // The same chart and ledger are written for 2026 with base 9100 and for 2012 with base
        // 9200. Account k of a year is base + k, so caixa de teste is 9103 in 2026 and 9203 in
        // 2012.
        int[] anos = {2026, 2012};
        for (int i = 0; i < anos.length; i++) {
            int r = 9100 + i * 100;
            int a = anos[i];
            // SUPERAVIT is set, to 'F' or 'P', only on some leaves; the other rows get NULL.
            plano(r, a, "100000000", "ATIVO", null);
            plano(r + 1, a, "110000000", "ATIVO CIRCULANTE", null);
            plano(r + 2, a, "111000000", "CAIXA E EQUIVALENTES", null);
            plano(r + 3, a, "111110100", "CAIXA DE TESTE", "F");
            plano(r + 4, a, "120000000", "ATIVO NAO CIRCULANTE", null);
            plano(r + 5, a, "123000000", "IMOBILIZADO", null);
            plano(r + 6, a, "123110100", "BENS MOVEIS DE TESTE", "P");
            plano(r + 7, a, "210000000", "PASSIVO CIRCULANTE", null);
            plano(r + 8, a, "211000000", "OBRIGACOES TRABALHISTAS", null);
            plano(r + 9, a, "211110100", "PESSOAL A PAGAR DE TESTE", "F");
            plano(r + 10, a, "310000000", "PESSOAL E ENCARGOS", null);
            plano(r + 11, a, "311000000", "REMUNERACAO A PESSOAL", null);
            plano(r + 12, a, "311110100", "VPD REMUNERACAO DE TESTE", null);
            plano(r + 13, a, "410000000", "IMPOSTOS E TAXAS", null);
            plano(r + 14, a, "411000000", "IMPOSTOS", null);
            plano(r + 15, a, "411210100", "VPA IPTU DE TESTE", null);
            plano(r + 16, a, "810000000", "EXECUCAO DOS ATOS POTENCIAIS", null);
            plano(r + 17, a, "811000000", "ATOS POTENCIAIS ATIVOS", null);
            plano(r + 18, a, "811100101", "GARANTIAS RECEBIDAS DE TESTE", null);
            // Offsets 20 to 25 are the budget accounts that the diário entries below refer to by
            // their 2026 ids, 9120 to 9125.
            plano(r + 20, a, "521110000", "PREVISAO INICIAL DA RECEITA", null);
            plano(r + 21, a, "621200000", "RECEITA REALIZADA", null);
            plano(r + 22, a, "522110000", "DOTACAO INICIAL", null);
            plano(r + 23, a, "622130100", "CREDITO EMPENHADO A LIQUIDAR", null);
            plano(r + 24, a, "622130300", "CREDITO EMPENHADO LIQUIDADO A PAGAR", null);
            plano(r + 25, a, "622130400", "CREDITO EMPENHADO PAGO", null);
            plano(r + 26, a, "221110100", "EMPRESTIMOS INTERNOS DE TESTE", "P");
            plano(r + 27, a, "218810100", "CONSIGNACOES DE TESTE", "F");
            plano(r + 28, a, "220000000", "PASSIVO NAO CIRCULANTE", null);
            plano(r + 29, a, "221000000", "EMPRESTIMOS A LONGO PRAZO", null);
            plano(r + 35, a, "222110100", "FINANCIAMENTOS DE TESTE", "P");
            // Only 2026 gets the credit-receivable branch, with an explicit parent and level.
            // ATIVO CIRCULANTE is given level 2 first so that the level 3 row sits beneath it.
            if (a == 2026) {
                Banco.executar("UPDATE CONTABIL_PLANO_CONTA SET NIVEL = 2 WHERE ID_REGPLANO = " + (r + 1));
                plano(r + 30, a, "112000000", "CREDITOS A CURTO PRAZO", null, r + 1, 3);
                plano(r + 31, a, "112100000", "CREDITOS TRIBUTARIOS", null, r + 30, 4);
                plano(r + 32, a, "112110000", "IMPOSTOS A RECEBER", null, r + 31, 5);
                plano(r + 33, a, "112110101", "IPTU A RECEBER DE TESTE", "F", r + 32, 6);
            }
            // Each row is year, account, month, debit, credit. Caixa gets 1000 in month 0, then a
            // 500 debit and a 200 credit in month 3. Bens móveis gets 4000 then 600, and pessoal a
            // pagar gets a 300 credit then a 100 credit.
            razao(a, r + 3, 0, 1000, 0);
            razao(a, r + 3, 3, 500, 200);
            razao(a, r + 6, 0, 4000, 0);
            razao(a, r + 6, 3, 600, 0);
            razao(a, r + 9, 0, 0, 300);
            razao(a, r + 9, 3, 0, 100);
            razao(a, r + 12, 3, 900, 0);
            razao(a, r + 15, 3, 0, 1500);
            razao(a, r + 18, 3, 0, 50);
            // Loans get a 2000 credit in month 0 and a 300 debit in month 3. Financing gets a 600
            // credit in month 0.
            razao(a, r + 26, 0, 0, 2000);
            razao(a, r + 26, 3, 300, 0);
            razao(a, r + 35, 0, 0, 600);
        }
        // Receita entries link 9120/9121 with account 1112020101 for 2000 and 1500. Ficha 9001
        // entries use 9122 to 9125 for 5000, 1200, 1000 and 900. A null debit or credit side is
        // written as SQL NULL.
        diario(9001, 1, 9120, null, "1112020101", null, 2000);
        diario(9002, 3, null, 9121, "1112020101", null, 1500);
        diario(9003, 1, 9122, null, null, 9001, 5000);
        diario(9004, 3, null, 9123, null, 9001, 1200);
        diario(9005, 3, 9123, 9124, null, 9001, 1000);
        diario(9006, 3, 9124, 9125, null, 9001, 900);
        // The two fichas on regplano 9127 carry 80 and 70, and the one on 9109 carries 60. These
        // are the balances the extra-budget and dívida flutuante tests look for.
        Banco.executar(
            "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME, ID_REGPLANO, ID_TITULO, VL_ANTERIOR)"
                + " VALUES (2026, '090000', 9001, 'E', 'CONSIGNACOES DE TESTE', 9127, 1, 80)",
            "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME, ID_REGPLANO, ID_TITULO, VL_ANTERIOR)"
                + " VALUES (2026, '090000', 9002, 'E', 'DEPOSITOS DE TESTE', 9127, 2, 70)",
            "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXERCICIO, ID_ORGAO, ID_EXTRA, TIPO_FICHA, NOME, ID_REGPLANO, ID_TITULO, VL_ANTERIOR)"
                + " VALUES (2026, '090000', 9003, 'E', 'SALARIOS RETIDOS DE TESTE', 9109, 2, 60)");
        pronto = true;
    }

    /**
     * pai is concatenated unquoted, so a null parent becomes the literal null, which SQL reads as
     * NULL.
     */
    private static void despesa(int reg, Integer pai, String id, String nome, int nivel) throws Exception {
        Banco.executar("INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_PARENTE, ID_DESPESA, NOME, NIVEL, ID_EXERCICIO) VALUES ("
                + reg + ", " + pai + ", '" + id + "', '" + nome + "', " + nivel + ", 2026)");
    }

    private static void receita(int reg, Integer pai, String id, String nome, int nivel) throws Exception {
        Banco.executar("INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_PARENTE, ID_RECEITA, NOME, NIVEL, ID_EXERCICIO) VALUES ("
                + reg + ", " + pai + ", '" + id + "', '" + nome + "', " + nivel + ", 2026)");
    }

    /**
     * Leaves parent and level NULL, which is how every row except the 2026 receivable branch is
     * written.
     */
    private static void plano(int reg, int ano, String id, String nome, String superavit) throws Exception {
        plano(reg, ano, id, nome, superavit, null, null);
    }

    /**
     * Only superavit needs an explicit NULL branch because it is quoted. pai and nivel are
     * unquoted and print as null when absent.
     */
    private static void plano(int reg, int ano, String id, String nome, String superavit, Integer pai, Integer nivel) throws Exception {
        Banco.executar("INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_EXERCICIO, ID_PLANO, NOME, SUPERAVIT, ID_PARENTE, NIVEL) VALUES ("
                + reg + ", " + ano + ", '" + id + "', '" + nome + "', " + (superavit == null ? "NULL" : "'" + superavit + "'") + ", " + pai + ", " + nivel + ")");
    }

    /**
     * The doubles print as, for example, 1000.0, which the insert takes as a plain number.
     */
    private static void razao(int ano, int reg, int mes, double debito, double credito) throws Exception {
        Banco.executar("INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES ("
                + ano + ", '090000', " + reg + ", " + mes + ", " + debito + ", " + credito + ")");
    }

    /**
     * The date is built as '2026-0' + mes + '-01', so month 3 gives 2026-03-01. ID_EXERCICIO_FICHA
     * is always 2026.
     */
    private static void diario(int id, int mes, Integer devedora, Integer credora, String receita, Integer ficha, double valor) throws Exception {
        Banco.executar("INSERT INTO CONTABIL_DIARIO (ID_DIARIO, ID_EXERCICIO, ID_ORGAO, MES, DATA, ID_DEVEDORA, ID_CREDORA, ID_RECEITA, ID_FICHA, ID_EXERCICIO_FICHA, VALOR) VALUES ("
                + id + ", 2026, '090000', " + mes + ", '2026-0" + mes + "-01', " + devedora + ", " + credora + ", "
                + (receita == null ? "NULL" : "'" + receita + "'") + ", " + ficha + ", 2026, " + valor + ")");
    }

    /**
     * Text of the report the last exibirRelatorio() opened in a JasperViewer (exported to PDF and
     * read back with pdftotext); every open viewer is closed. "" when no viewer is open.
     */
    public static String textoVisualizado() throws Exception {
        // Frame.getFrames also returns disposed frames, so isDisplayable keeps only the viewers
        // still open. Each one is disposed after it is read, so the next call sees only reports
        // opened after this one.
        StringBuilder texto = new StringBuilder();
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JasperViewer && f.isDisplayable()) {
                texto.append(texto(imprimir((JasperViewer) f)));
                f.dispose();
            }
        }
        return texto.toString();
    }

    private static JasperPrint imprimir(JasperViewer viewer) throws Exception {
        // JasperViewer keeps its JRViewer in the private field viewer, and JRViewer keeps the
        // report in jasperPrint. Both fields are read with setAccessible.
        Field campo = JasperViewer.class.getDeclaredField("viewer");
        campo.setAccessible(true);
        Object jrviewer = campo.get(viewer);
        Field impressao = net.sf.jasperreports.view.JRViewer.class.getDeclaredField("jasperPrint");
        impressao.setAccessible(true);
        return (JasperPrint) impressao.get(jrviewer);
    }

    public static String texto(JasperPrint impressao) throws Exception {
        // Needs the pdftotext program on the PATH. The -layout option keeps each report line on
        // one text line, which the line-start patterns in the tests rely on.
        File pdf = File.createTempFile("anexo", ".pdf");
        File txt = new File(pdf.getPath() + ".txt");
        JasperExportManager.exportReportToPdfFile(impressao, pdf.getPath());
        Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), txt.getPath()).start();
        // The wait is capped at 60 seconds and its result is not checked. The text is read from
        // the file pdftotext wrote, and both temporary files are then deleted.
        p.waitFor(60, TimeUnit.SECONDS);
        String s = new String(Files.readAllBytes(txt.toPath()), "UTF-8");
        pdf.delete();
        txt.delete();
        return s;
    }

    /** Each part is in the text; figures match whatever the thousands and decimal marks. */
    public static void tem(String texto, String... partes) {
        // Dots and commas between two digits are removed from both the text and each part. For
        // example, 1,000.00 and 1.000,00 both become 100000.
        String t = texto.replaceAll("(?<=\\d)[.,](?=\\d)", "");
        for (String p : partes) {
            String e = p.replaceAll("(?<=\\d)[.,](?=\\d)", "");
            // The lookarounds stop a figure from matching inside a longer number. For example,
            // 800.00 becomes 80000, which then does not match inside 180000 from 1,800.00.
            String antes = e.matches("^[-\\d].*") ? "(?<![\\d])" : "";
            String depois = e.matches(".*\\d$") ? "(?!\\d)" : "";
            // The part is quoted so it is matched literally. The failure message shows the part
            // and the whole text.
            assertTrue(p + " em:\n" + texto, Pattern.compile(antes + Pattern.quote(e) + depois).matcher(t).find());
        }
    }
}
