/*
 * Drives the Relatório menu as a user would. Each test finds an item by component name anywhere in
 * the menu tree, queues the answers to the questions it asks, and clicks it on the Swing event
 * thread. It then checks the text of the reports shown, or of the PDF the item wrote. The menu is
 * built once for the class over the fiscal2026 data, which is removed after the last test. Some
 * tests add accounting rows first and compare totals, and one calls a report class directly to
 * read a single computed value.
 */
package contabil.menuprincipal.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import comum.modelo.FrmPrincipal;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import teste.Banco;
import teste.Dialogos;
import teste.Relatorios;

/** Items of the Relatório menu on the fiscal2026 data: the reports no dialog opens ask for what they take. */
public class RelatorioSemDialogoTest {

    /**
     * Built once in dados() and shared by every test; only the menu is kept, not the frame object
     * that made it.
     */
    private static JMenu menu;

    @BeforeClass
    public static void dados() throws Exception {
        Relatorios.fiscal2026();
        // The anonymous subclass answers null when asked for the main window, so the menu is made
        // without one.
        menu = new FrmPrincipal_Relatorio2(Relatorios.acesso(), null) {
            @Override
            public FrmPrincipal getFrmPrincipal() {
                return null;
            }
        }.getMnuRelatorio();
    }

    @AfterClass
    public static void fim() {
        // Pairs with fiscal2026() in dados() and runs once after all tests of the class.
        Relatorios.fimFiscal2026();
    }

    /**
     * Depth-first search through getMenuComponents that goes into each submenu. The first
     * component with the name wins, and null means no item anywhere in the tree.
     */
    private static JMenuItem item(JMenu m, String nome) {
        for (Component c : m.getMenuComponents()) {
            if (nome.equals(c.getName())) {
                return (JMenuItem) c;
            }
            if (c instanceof JMenu) {
                JMenuItem i = item((JMenu) c, nome);
                if (i != null) {
                    return i;
                }
            }
        }
        return null;
    }

    /** Clicks the item after queueing the answers to its questions; returns the reports it showed. */
    private static String clicar(String nome, Object... respostas) throws Exception {
        // Login and dialog setup come first, then the answers are queued in the order the item
        // will ask for them. A different order would hand an answer to the wrong question.
        Relatorios.acesso();
        Dialogos.iniciar();
        for (Object r : respostas) {
            Dialogos.responder(r);
        }
        final JMenuItem i = item(menu, nome);
        assertNotNull(nome, i);
        // invokeAndWait runs the click on the event thread and returns only after its handlers
        // finish, so the reports are already shown when visor() reads them.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                i.doClick();
            }
        });
        return Relatorios.visor();
    }

    @Test
    public void osDialogosDoReoDaGestaoFiscalEDaEducacaoTemItens() {
        // Only the presence of these items is checked here.
        for (String nome : new String[]{"REO_ANEXO_I", "REO_ANEXO_X", "REO_DEMONS_PESSOAL", "FED_ANEXO_IV", "FED_ANEXO_IX", "GESTAO_FISCAL_CM",
            "EDUCACAO_MOVIMENTO_FINANCEIRO", "EDUCACAO_FUNDEB", "EDUCACAO_ESTIMATIVA_REPASSE"}) {
            assertNotNull(nome, item(menu, nome));
        }
    }

    @Test
    public void contaPublicaGravaOArquivoPedido() throws Exception {
        // The temporary file's path is the answer to where to save, and its text is read back
        // after the click.
        File pdf = File.createTempFile("conta", ".pdf");
        clicar("CP_EXECUCAO_FUNCAO", "100000 - PREFEITURA DE TESTE", "1º BIMESTRE", pdf.getPath());
        String texto = Relatorios.pdftotext(pdf);
        assertTrue(texto, texto.contains("80.000,00"));   // ensino fundamental empenhado em janeiro e fevereiro
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().toString().contains("Arquivo gerado"));
    }

    @Test
    public void relatoriosSemDialogoPerguntamPeriodoEOrgao() throws Exception {
        // Answers go period first, then órgão, and the chosen period must come back in the report
        // heading.
        String texto = clicar("RGF_DIVIDA_LIQUIDA", "1º QUADRIMESTRE", "100000 - PREFEITURA DE TESTE");
        assertTrue(texto, texto.contains("1º QUADRIMESTRE"));
        texto = clicar("EDUCACAO_QUADRO1A", "1º TRIMESTRE", "01/01/2026", "31/03/2026");
        assertTrue(texto, texto.contains("30.000,00"));      // IPTU e ISS de janeiro a março
        texto = clicar("SIOPS_MODELO", "01/01/2026", "31/03/2026");
        assertTrue(texto, texto.contains("Atencao basica") && texto.contains("9.000,00"));
        texto = clicar("SAUDE_RECEITA_VINCULADA", "01/01/2026", "31/03/2026");
        assertTrue(texto, texto.contains("9.000,00"));       // transferências do SUS
        // cancelar a pergunta não abre relatório
        assertTrue(clicar("REO_ANEXO_V_ANTERIOR", 1).isEmpty());
    }

    @Test
    public void dividaLiquidaSomaOsPrecatoriosDaConta213110703() throws Exception {
        // An account under 213110703 with only a credit of 7777 in month 0 must appear in the 1st
        // quadrimester, showing the report picks that account up.
        Banco.executar("INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_EXERCICIO, ID_PLANO, NOME, NIVEL) VALUES (10995, 2026, '213110703', 'Precatorios', 9)",
                "INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES (2026, '100000', 10995, 0, 0.0, 7777.0)");
        String texto = clicar("RGF_DIVIDA_LIQUIDA", "1º QUADRIMESTRE", "100000 - PREFEITURA DE TESTE");
        assertTrue(texto, texto.contains("7.777,00"));   // saldo de abertura dos precatórios
        // parcelamento de dívida (2123) lançado no período 13 entra na coluna p, como nas demais linhas
        Banco.executar("INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_EXERCICIO, ID_PLANO, NOME, NIVEL) VALUES (10997, 2026, '212300000', 'Parcelamento', 9)",
                "INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES (2026, '100000', 10997, 13, 0.0, 3456.78)");
        // Asked again for the 2nd quadrimester, the report must now also show the 3456.78 credit
        // of the month-13 row.
        texto = clicar("RGF_DIVIDA_LIQUIDA", "2º QUADRIMESTRE", "100000 - PREFEITURA DE TESTE");
        assertTrue(texto, texto.contains("3.456,78"));
    }

    @Test
    public void anexoIIIAnteriorSomaAsDeducoes95E97() throws Exception {
        // Prefeitura 020000: deduções orçadas em 95 (-2.000,00, -1.100,00 em janeiro) e 97 (-3.000,00, -2.300,00 em fevereiro).
        Banco.executar("INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_EXERCICIO, ID_RECEITA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10940, 2026, '9000000000', 'Deducoes', NULL, 1, 'S')");
        // Builds two chains of revenue codes under the root 10940, one per group, levels 2 to 7,
        // each row the child of the one before. For g = 0, n = 2..7 gives ids 10941..10946 with
        // codes 9500000002..9500000007. For g = 1 the ids are 10947..10952.
        String[] grupo = {"95", "97"};
        for (int g = 0; g < 2; g++) {
            for (int n = 2; n <= 7; n++) {
                int id = 10940 + 6 * g + n - 1;
                Banco.executar("INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_EXERCICIO, ID_RECEITA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES ("
                        + id + ", 2026, '" + grupo[g] + "0000000" + n + "', 'Deducao " + grupo[g] + "', " + (n == 2 ? 10940 : id - 1) + ", " + n + ", 'S')");
            }
            // Each group's ficha (10940 + g) hangs on its level-7 leaf, 10946 or 10952. The month
            // in the entry date is g + 1, so g = 1 gives '2026-02-10'.
            Banco.executar("INSERT INTO CONTABIL_FICHA_RECEITA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGRECEITA, ID_APLICACAO, ID_RECURSO, VL_ORCADA) VALUES ("
                    + (10940 + g) + ", '020000', 2026, " + (10946 + 6 * g) + ", '011100000', '01', " + (-2000.0 - 1000 * g) + ")",
                    "INSERT INTO CONTABIL_LANCTO_RECEITA (ID_LANCTO, TIPO, ID_EXERCICIO, ID_ORGAO, ID_FICHA, DATA, VALOR, ID_APLICACAO, HISTORICO) VALUES ("
                    + (10940 + g) + ", 'REO', 2026, '020000', " + (10940 + g) + ", '2026-0" + (g + 1) + "-10', " + (-1100.0 - 1200 * g) + ", '011100000', 'Deducao')");
        }
        try {
            // colunas de 05/2025 a 04/2026: e89 é janeiro e e99 fevereiro
            String texto = clicar("REO_ANEXO_III_ANTERIOR", "2º BIMESTRE", "PREFEITURA MUNICIPAL");
            assertTrue(texto, texto.matches("(?s).*e89:\\s+-1\\.100,00.*") && texto.matches("(?s).*e99:\\s+-2\\.300,00.*"));
            // p9 is the budgeted total of both groups: -2.000,00 + -3.000,00 = -5.000,00.
            assertTrue(texto, texto.matches("(?s).*p9:\\s+-5\\.000,00.*"));
        } finally {
            // Deleted in finally so a failed check still leaves 020000 as it was. The range
            // 10940..10952 covers the root and all twelve chain ids.
            Banco.executar("DELETE FROM CONTABIL_LANCTO_RECEITA WHERE ID_LANCTO IN (10940, 10941)", "DELETE FROM CONTABIL_FICHA_RECEITA WHERE ID_FICHA IN (10940, 10941) AND ID_ORGAO = '020000'",
                    "DELETE FROM CONTABIL_RECEITA WHERE ID_REGRECEITA BETWEEN 10940 AND 10952");
        }
    }

    /** a1 (despesa com pessoal dos doze meses) do percentual de pessoal do 3º quadrimestre. */
    private static double pessoalTerceiroQuadrimestre() throws Exception {
        // The report's progress window is closed at once through reflection, so the call leaves no
        // window open.
        relatorio.reo.RptPessoalGestao rpt = new relatorio.reo.RptPessoalGestao(Relatorios.acesso(), true, 12, "'100000'", "", "3º QUADRIMESTRE");
        ((java.awt.Window) Relatorios.campo(rpt, "progress")).dispose();
        Map p = new HashMap();
        // getDespesaPessoal fills the map, and only a1 is read from it, as a Double.
        rpt.getDespesaPessoal(p);
        return (Double) p.get("a1");
    }

    @Test
    public void percentualDePessoalDoTerceiroQuadrimestreSomaDezembro() throws Exception {
        Banco.executar("INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_EXERCICIO, ID_PLANO, NOME, NIVEL) VALUES (10996, 2026, '331900401', 'Contratacao por tempo determinado', 9)");
        // The baseline is taken after the account exists but before its ledger row. The only
        // difference between the two readings is therefore the December debit.
        double antes = pessoalTerceiroQuadrimestre();
        Banco.executar("INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES (2026, '100000', 10996, 12, 4321.0, 0.0)");
        assertEquals(antes + 4321.0, pessoalTerceiroQuadrimestre(), 0.001);
    }

    @Test
    public void cadaRelatorioSemDialogoAbreComOsDadosPedidos() throws Exception {
        String org = "100000 - PREFEITURA DE TESTE", d1 = "01/01/2026", d2 = "31/03/2026";
        // Each row holds the item name, the text expected, then the answers in order. A null
        // answer becomes the path of a temporary PDF. When the last element is null, the check
        // reads that file instead of the shown reports.
        Object[][] casos = {
            // item, valor esperado, respostas às perguntas
            {"CP_EXECUCAO_GRUPO", "142.000,00", org, "2º BIMESTRE", null},
            {"CP_EXECUCAO_RECURSO", "80.000,00", org, "2º BIMESTRE", null},
            {"CP_EXECUCAO_UNIDADE", "196.000,00", org, "2º BIMESTRE", null},
            {"CP_ORCAMENTO_FUNCAO", "500.000,00", org, null},
            {"CP_ORCAMENTO_GRUPO", "880.000,00", org, null},          // dotação do grupo 31
            {"CP_ORCAMENTO_RECEITA", "1.344.000,00", org, null},     // transferências correntes previstas
            {"CP_ORCAMENTO_RECURSO", "480.000,00", org, null},
            {"CP_ORCAMENTO_UNIDADE", "1.330.000,00", org, null},     // dotação do órgão
            {"RGF_PERCENTUAL_PESSOAL", "1º QUADRIMESTRE", "1º QUADRIMESTRE", org},
            {"RGF_GESTAO_PESSOAL", "900.000,00", "1º QUADRIMESTRE", org, "900.000,00"},
            {"REO_ANEXO_III_ANTERIOR", "147.000,00", "2º BIMESTRE", "FUNDAÇÕES MUNICIPAIS"},
            {"REO_ANEXO_V_ANTERIOR", "120.000,00", "2º BIMESTRE", org},
            {"REO_ANEXO_VI_ACUMULADO", "PREFEITURA DE TESTE", "2º BIMESTRE", org},
            {"EDUCACAO_SAGRES", "90.000,00", "MARÇO"},
            {"EDUCACAO_PUBLICACAO", "75.500,00", "1º TRIMESTRE", d1, d2, 0, 0, 1},
            {"EDUCACAO_QUADRO2C1", "12.000,00", "1º TRIMESTRE", d1, d2},
            {"EDUCACAO_RESUMO_PERCENTUAL", "80.000,00", "1º TRIMESTRE", d1, d2, 0, 0, 1},
            {"SAUDE_DESPESA", "9.000,00", d1, d2},
            {"SAUDE_IMPOSTO", "330.000,00", d1, d2},
            {"SAUDE_RECURSO_PROPRIO", "9.000,00", d1, d2},
            {"SIOPS_DESPESA_DIRETA", "PERÍODO: 01/01/2026", d1, d2},
            {"SIOPS_DESPESA_SUBFUNCAO", "9.000,00", d1, d2},
            {"SIOPS_RECEITA", "60.000,00", d1, d2},                  // ISS marcado para o SIOPS
            {"SIOPS_RECEITA", "38.000,00", d1, "28/02/2026"}};       // só janeiro e fevereiro
        for (Object[] c : casos) {
            // The answers are the row minus its first two elements. For example, the five-element
            // CP_EXECUCAO_GRUPO row gives three answers: org, '2º BIMESTRE' and the PDF path.
            Object[] respostas = new Object[c.length - 2];
            // A new file per case, so one report's output can never satisfy the next case.
            File pdf = File.createTempFile("conta", ".pdf");
            for (int i = 2; i < c.length; i++) {
                respostas[i - 2] = c[i] == null ? pdf.getPath() : c[i];
            }
            String texto = clicar((String) c[0], respostas);
            // Only rows ending in null wrote a PDF; the others are checked against the text
            // visor() returned.
            if (c[c.length - 1] == null) {
                texto = Relatorios.pdftotext(pdf);
            }
            // The message carries the item name and the whole text, so a failure shows which case
            // broke and what it printed.
            assertTrue(c[0] + ":\n" + texto, texto.contains((String) c[1]));
            // O rodapé da receita soma só as subalíneas (1.770.000,00), não as colunas de subtotal repetidas em cada linha.
            assertTrue(c[0] + ":\n" + texto, !c[0].equals("CP_ORCAMENTO_RECEITA") || !texto.contains("7.506.000,00"));
        }
    }
}
