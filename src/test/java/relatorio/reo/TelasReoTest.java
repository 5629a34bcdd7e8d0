/*
 * Drives the screens that store data from a previous exercise (despesa and receita evolution,
 * RPPS, resultado primário and resultado nominal), then the personnel apuração that reads them.
 * incluirEAlterar performs the whole user sequence in one event-thread block: pick the exercise,
 * click Incluir, select row 0, click Alterar, type 1.234,56 in column 1 and click Salvar. The
 * tests then count the database rows through contar. Global.lancto_reo decides whether
 * RptPessoalApuracao1 takes earlier months from CONTABIL_EVOLUCAO_DESPESA, and each test that sets
 * it resets it in finally.
 */
package relatorio.reo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.CampoValor;

import contabil.Global;

import eddydata.modelo.tabela.EddyTableModel;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import teste.Banco;
import teste.Dialogos;
import teste.Relatorios;

/**
 * The "REO de exercício anterior" screens: Incluir builds the rows of an exercise for the
 * órgão, Alterar + Salvar write the value typed in the first month/bimester.
 */
public class TelasReoTest {

    @BeforeClass
    public static void dados() throws Exception {
        Relatorios.fiscal2026();
    }

    @AfterClass
    public static void fim() {
        Relatorios.fimFiscal2026();
    }

    /**
     * Runs a count query and returns its first value as an int; used to check what Incluir and
     * Salvar wrote.
     */
    private static int contar(String sql) throws Exception {
        return Relatorios.acesso().getPrimeiroValorInt(Relatorios.acesso().getEddyConexao(), sql);
    }

    /** Picks the exercise, clicks Incluir, then Alterar on the first row, types 1.234,56 in column 1 and clicks Salvar. */
    private static void incluirEAlterar(final JPanel tela, final String exercicio) throws Exception {
        Dialogos.iniciar();
        // Components are looked up by field name before the code enters the event thread.
        final JComboBox combo = (JComboBox) Relatorios.campo(tela, "comboExercicio");
        final JTable tabela = (JTable) Relatorios.campo(tela, "tblPrincipal");
        final EddyTableModel modelo = (EddyTableModel) Relatorios.campo(tela, "eddyModel");
        final JButton incluir = (JButton) Relatorios.campo(tela, "btnIncluir");
        final JButton alterar = (JButton) Relatorios.campo(tela, "btnAlterar");
        final JButton salvar = (JButton) Relatorios.campo(tela, "btnSalvar");
        // Every click runs on the event thread in a single block, so each step sees the state the
        // previous one left. Incluir must come first because row 0 exists only after the rows are
        // built.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    // The items are CampoValor. The loop selects the one whose id equals the
                    // exercise text; if none matches, the combo keeps its current selection.
                    if (((CampoValor) combo.getItemAt(i)).getId().equals(exercicio)) {
                        combo.setSelectedIndex(i);
                    }
                }
                incluir.doClick();
                tabela.setRowSelectionInterval(0, 0);
                alterar.doClick();
                // Column 1 is the first month or bimester, stored as VL_JAN or VL_BIM1 in the
                // checks. The value is typed in Brazilian format.
                modelo.setValueAt("1.234,56", 0, 1);
                salvar.doClick();
            }
        });
    }

    @Test
    public void evolucaoDaDespesaGravaEAApuracaoDePessoalLeOsMesesAnteriores() throws Exception {
        Acesso a = Relatorios.acesso();
        EvolucaoDespesa tela = new EvolucaoDespesa(null, a);
        incluirEAlterar(tela, "2025");
        // Incluir must have created rows for both personnel elements 31901101 and 31900101.
        assertTrue(contar("SELECT COUNT(*) FROM CONTABIL_EVOLUCAO_DESPESA E INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_REGDESPESA"
                + " WHERE E.ID_EXERCICIO = 2025 AND E.ID_ORGAO = '100000' AND D.ID_DESPESA IN ('31901101', '31900101')") == 2);
        // Exactly one row holds 1234.56: the one edited through row 0.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_EVOLUCAO_DESPESA WHERE ID_EXERCICIO = 2025 AND ID_ORGAO = '100000' AND VL_JAN = 1234.56"));
        // Julho/2025 entra pela tabela; novembro/2025 deixa de vir das liquidações (38.000).
        a.executarSQLbd("UPDATE CONTABIL_EVOLUCAO_DESPESA SET VL_JUL = 1000 WHERE ID_EXERCICIO = 2025 AND ID_ORGAO = '100000'"
                + " AND ID_REGDESPESA IN (SELECT ID_REGDESPESA FROM CONTABIL_DESPESA WHERE ID_DESPESA = '31901101')");
        Global.lancto_reo = true;
        try {
            Relatorios.chamar(new RptPessoalApuracao1(null, a, true, "5", "'100000'", "4", 0), "exibirRelatorio");
        } finally {
            Global.lancto_reo = false;
        }
        String texto = Relatorios.visor();
        // Counting columns from May/2025 as 0, index 2 is July and index 6 is November. July must
        // show the 1.000 set in the table, and November must show 0,00 instead of the 38.000
        // liquidated.
        assertTrue(texto, texto.matches("(?s).*b2319011:\\s+1\\.000,00.*"));
        assertTrue(texto, texto.matches("(?s).*b6319011:\\s+0,00.*"));
    }

    @Test
    public void apuracaoDePessoalPoeContratacaoETerceirizacaoNasMesmasLinhasNosDoisModos() throws Exception {
        // 3.1.90.04 liquidado em fevereiro/2026 (3.100,00) e na evolução de julho/2025 (500,00);
        // 3.1.90.34 liquidado em março/2026 (4.200,00); 3.3.90.34 na evolução de agosto/2025 (600,00).
        Banco.executar("INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_EXERCICIO, ID_DESPESA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10970, 2026, '31900401', 'Contratacao por tempo determinado', 10094, 6, 'S')",
                "INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_EXERCICIO, ID_DESPESA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10971, 2026, '31903401', 'Terceirizacao 3190', 10094, 6, 'S')",
                "INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_EXERCICIO, ID_DESPESA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10972, 2026, '33903401', 'Terceirizacao 3390', 10110, 6, 'S')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, ID_FICHA, ID_SUBELEMENTO, DATA, VALOR, TIPO_DESPESA, TIPO_FICHA, HISTORICO)"
                + " VALUES (10970, 10970, 2026, '100000', 10101, 10970, '2026-02-05', 3100.0, 'EMO', 'O', 'Contratacao')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ANULACAO) VALUES (10970, 10970, '2026-02-15', 3100.0, 'N')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, ID_FICHA, ID_SUBELEMENTO, DATA, VALOR, TIPO_DESPESA, TIPO_FICHA, HISTORICO)"
                + " VALUES (10971, 10971, 2026, '100000', 10101, 10971, '2026-03-05', 4200.0, 'EMO', 'O', 'Terceirizacao')",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ANULACAO) VALUES (10971, 10971, '2026-03-15', 4200.0, 'N')",
                "INSERT INTO CONTABIL_EVOLUCAO_DESPESA (ID_EXERCICIO, ID_ORGAO, ID_REGDESPESA, VL_JUL) VALUES (2025, '100000', 10970, 500.0)",
                "INSERT INTO CONTABIL_EVOLUCAO_DESPESA (ID_EXERCICIO, ID_ORGAO, ID_REGDESPESA, VL_AGO) VALUES (2025, '100000', 10972, 600.0)");
        try {
            // colunas de 05/2025 a 04/2026: c2/d3 são julho e agosto de 2025, c9/d10 fevereiro e março de 2026
            for (boolean evolucao : new boolean[]{false, true}) {
                Global.lancto_reo = evolucao;
                try {
                    Relatorios.chamar(new RptPessoalApuracao1(null, Relatorios.acesso(), true, "5", "'100000'", "4", 0), "exibirRelatorio");
                } finally {
                    Global.lancto_reo = false;
                }
                String texto = Relatorios.visor();
                // c9 is February and d10 is March 2026. The zero checks for the other month show
                // that each element lands only on its own line and in its own month.
                String[] esperado = {"c9319004:\\s+3\\.100,00", "d10319034:\\s+4\\.200,00", "d9319034:\\s+0,00", "c10319004:\\s+0,00"};
                for (String e : esperado) {
                    assertTrue(evolucao + " " + e + "\n" + texto, texto.matches("(?s).*" + e + ".*"));
                }
                assertTrue(texto, !evolucao || texto.matches("(?s).*c2319004:\\s+500,00.*d3319034:\\s+600,00.*"));
            }
        } finally {
            // Rows are deleted children first: evolution, then liquidação, then empenho, then
            // despesa.
            Banco.executar("DELETE FROM CONTABIL_EVOLUCAO_DESPESA WHERE ID_REGDESPESA BETWEEN 10970 AND 10972",
                    "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO IN (10970, 10971)", "DELETE FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO IN (10970, 10971)",
                    "DELETE FROM CONTABIL_DESPESA WHERE ID_REGDESPESA BETWEEN 10970 AND 10972");
        }
    }

    @Test
    public void evolucaoDaReceitaIncluiAsReceitasDasFichasEGravaOMes() throws Exception {
        // This screen is run for exercise 2026, unlike the despesa screen's 2025.
        incluirEAlterar(new EvolucaoReceita(null, Relatorios.acesso()), "2026");
        // uma linha por receita-pai das fichas do órgão no exercício (12 fichas, 12 subalíneas)
        assertEquals(12, contar("SELECT COUNT(*) FROM CONTABIL_EVOLUCAO_RECEITA WHERE ID_EXERCICIO = 2026 AND ID_ORGAO = '100000'"));
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_EVOLUCAO_RECEITA WHERE ID_EXERCICIO = 2026 AND ID_ORGAO = '100000' AND VL_JAN = 1234.56"));
    }

    @Test
    public void anexosVVIeVIIIncluemAsLinhasEGravamOBimestre() throws Exception {
        Acesso a = Relatorios.acesso();
        // telas[i] names the table written by paineis[i], so the two arrays must stay in the same
        // order.
        String[][] telas = {{"CONTABIL_DEMONSTRATIVO_RPPS"}, {"CONTABIL_RESULTADO_PRIMARIO"}, {"CONTABIL_RESULTADO_NOMINAL"}};
        JPanel[] paineis = {new DemonstrativoRPPS(null, a), new ResultadoPrimario(null, a), new ResultadoNominal(null, a)};
        for (int i = 0; i < paineis.length; i++) {
            incluirEAlterar(paineis[i], "2025");
            String onde = " FROM " + telas[i][0] + " WHERE ID_EXERCICIO = 2025 AND ID_ORGAO = '100000'";
            // More than five rows shows that Incluir built the demonstrative lines and not just
            // the edited one.
            assertTrue(telas[i][0], contar("SELECT COUNT(*)" + onde) > 5);
            assertEquals(telas[i][0], 1, contar("SELECT COUNT(*)" + onde + " AND VL_BIM1 = 1234.56"));
        }
        // uma segunda inclusão pergunta antes de apagar; "Não" mantém as linhas gravadas
        Dialogos.iniciar();
        // Sets answer 1, the "Não" of the confirmation that a second Incluir asks.
        Dialogos.responder(1);
        final JButton incluir = (JButton) Relatorios.campo(paineis[2], "btnIncluir");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                incluir.doClick();
            }
        });
        // The edited row still holds 1.234,56, so declining kept the saved rows.
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_RESULTADO_NOMINAL WHERE ID_EXERCICIO = 2025 AND ID_ORGAO = '100000' AND VL_BIM1 = 1234.56"));
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().toString().contains("Deseja Continuar"));
    }
}
