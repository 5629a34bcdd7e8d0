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

    private static int contar(String sql) throws Exception {
        return Relatorios.acesso().getPrimeiroValorInt(Relatorios.acesso().getEddyConexao(), sql);
    }

    /** Picks the exercise, clicks Incluir, then Alterar on the first row, types 1.234,56 in column 1 and clicks Salvar. */
    private static void incluirEAlterar(final JPanel tela, final String exercicio) throws Exception {
        Dialogos.iniciar();
        final JComboBox combo = (JComboBox) Relatorios.campo(tela, "comboExercicio");
        final JTable tabela = (JTable) Relatorios.campo(tela, "tblPrincipal");
        final EddyTableModel modelo = (EddyTableModel) Relatorios.campo(tela, "eddyModel");
        final JButton incluir = (JButton) Relatorios.campo(tela, "btnIncluir");
        final JButton alterar = (JButton) Relatorios.campo(tela, "btnAlterar");
        final JButton salvar = (JButton) Relatorios.campo(tela, "btnSalvar");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (((CampoValor) combo.getItemAt(i)).getId().equals(exercicio)) {
                        combo.setSelectedIndex(i);
                    }
                }
                incluir.doClick();
                tabela.setRowSelectionInterval(0, 0);
                alterar.doClick();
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
        assertTrue(contar("SELECT COUNT(*) FROM CONTABIL_EVOLUCAO_DESPESA E INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = E.ID_REGDESPESA"
                + " WHERE E.ID_EXERCICIO = 2025 AND E.ID_ORGAO = '100000' AND D.ID_DESPESA IN ('31901101', '31900101')") == 2);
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
        assertTrue(texto, texto.matches("(?s).*b2319011:\\s+1\\.000,00.*"));
        assertTrue(texto, texto.matches("(?s).*b6319011:\\s+0,00.*"));
    }

    @Test
    public void evolucaoDaReceitaIncluiAsReceitasDasFichasEGravaOMes() throws Exception {
        incluirEAlterar(new EvolucaoReceita(null, Relatorios.acesso()), "2026");
        // uma linha por receita-pai das fichas do órgão no exercício (12 fichas, 12 subalíneas)
        assertEquals(12, contar("SELECT COUNT(*) FROM CONTABIL_EVOLUCAO_RECEITA WHERE ID_EXERCICIO = 2026 AND ID_ORGAO = '100000'"));
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_EVOLUCAO_RECEITA WHERE ID_EXERCICIO = 2026 AND ID_ORGAO = '100000' AND VL_JAN = 1234.56"));
    }

    @Test
    public void anexosVVIeVIIIncluemAsLinhasEGravamOBimestre() throws Exception {
        Acesso a = Relatorios.acesso();
        String[][] telas = {{"CONTABIL_DEMONSTRATIVO_RPPS"}, {"CONTABIL_RESULTADO_PRIMARIO"}, {"CONTABIL_RESULTADO_NOMINAL"}};
        JPanel[] paineis = {new DemonstrativoRPPS(null, a), new ResultadoPrimario(null, a), new ResultadoNominal(null, a)};
        for (int i = 0; i < paineis.length; i++) {
            incluirEAlterar(paineis[i], "2025");
            String onde = " FROM " + telas[i][0] + " WHERE ID_EXERCICIO = 2025 AND ID_ORGAO = '100000'";
            assertTrue(telas[i][0], contar("SELECT COUNT(*)" + onde) > 5);
            assertEquals(telas[i][0], 1, contar("SELECT COUNT(*)" + onde + " AND VL_BIM1 = 1234.56"));
        }
        // uma segunda inclusão pergunta antes de apagar; "Não" mantém as linhas gravadas
        Dialogos.iniciar();
        Dialogos.responder(1);
        final JButton incluir = (JButton) Relatorios.campo(paineis[2], "btnIncluir");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                incluir.doClick();
            }
        });
        assertEquals(1, contar("SELECT COUNT(*) FROM CONTABIL_RESULTADO_NOMINAL WHERE ID_EXERCICIO = 2025 AND ID_ORGAO = '100000' AND VL_BIM1 = 1234.56"));
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().toString().contains("Deseja Continuar"));
    }
}
