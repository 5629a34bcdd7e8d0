/*
 * Exercises the Legislativo fiscal-management dialog on the fiscal2026 fixture. Choosing a
 * quadrimestre in comboMes fills txtValor with the RCL, and the ok action renders the report that
 * Relatorios.visor returns. The combo is set inside invokeAndWait, so the work triggered by the
 * selection finishes on the event thread before txtValor is read. One test adds a December revenue
 * row to show that the third quadrimestre covers the whole year, and deletes it in finally.
 */
package relatorio.reo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.EddyNumericField;
import componente.Util;

import javax.swing.JComboBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import teste.Banco;
import teste.Dialogos;
import teste.Relatorios;

/** RGF of the Legislativo: the quadrimestre computes the RCL; the report shows the câmara's personnel against it. */
public class DlgGestaoFiscalCMTest {

    @BeforeClass
    public static void dados() throws Exception {
        Relatorios.fiscal2026();
    }

    @AfterClass
    public static void fim() {
        Relatorios.fimFiscal2026();
    }

    @Test
    public void quadrimestreCalculaRclEVisualizarMostraPessoalDaCamara() throws Exception {
        Dialogos.iniciar();
        final DlgGestaoFiscalCM dlg = new DlgGestaoFiscalCM(Relatorios.acesso(), "GESTÃO FISCAL - LEGISLATIVO");
        final JComboBox combo = (JComboBox) Relatorios.campo(dlg, "comboMes");
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                combo.setSelectedIndex(0);
            }
        });
        // Index 0 is the quadrimestre ending in April, as the REFERÊNCIA check below confirms.
        double rcl = ((EddyNumericField) Relatorios.campo(dlg, "txtValor")).getDoubleValue();
        // receitas correntes de janeiro a março (147.000 + 147.000 + 143.500), menos a dedução do FUNDEB
        // (30.000) e a contribuição do servidor (15.000); a RCL soma todos os órgãos menos a câmara
        assertTrue("" + rcl, rcl >= 392500.0);
        Relatorios.chamar(dlg, "ok", true);
        String texto = Relatorios.visor();
        // The report must print the same RCL the dialog computed, formatted the Brazilian way by
        // Util.parseSqlToBrFloat.
        assertTrue(texto, texto.contains(Util.parseSqlToBrFloat(rcl)));
        assertTrue(texto, texto.contains("20.500,00"));   // vencimentos da câmara de maio/2025 a abril/2026
        assertTrue(texto, texto.contains("REFERÊNCIA: 04/2026"));
    }

    @Test
    public void terceiroQuadrimestreSomaDezembroDoExercicio() throws Exception {
        // The baseline is read first, so the assertion depends only on the inserted 1.000 and not
        // on the fixture's totals.
        double antes = rcl(2);
        Banco.executar("INSERT INTO CONTABIL_LANCTO_RECEITA (ID_LANCTO, TIPO, ID_EXERCICIO, ID_ORGAO, ID_FICHA, DATA, VALOR, ID_APLICACAO, HISTORICO)"
                + " VALUES (10980, 'REO', 2026, '100000', 10001, '2026-12-10', 1000.0, '011100000', 'Arrecadacao')");
        try {
            // o 3º quadrimestre soma janeiro a dezembro do exercício
            assertEquals(antes + 1000.0, rcl(2), 0.001);
        } finally {
            // The delete in finally removes the extra row even when the assertion fails, so other
            // tests see the original RCL.
            Banco.executar("DELETE FROM CONTABIL_LANCTO_RECEITA WHERE ID_LANCTO = 10980");
        }
    }

    /**
     * Builds a fresh dialog on each call, selects the given index on the event thread, reads
     * txtValor and disposes the dialog. Index 2 is the third quadrimestre.
     */
    private static double rcl(final int quadrimestre) throws Exception {
        Dialogos.iniciar();
        DlgGestaoFiscalCM dlg = new DlgGestaoFiscalCM(Relatorios.acesso(), "GESTÃO FISCAL - LEGISLATIVO");
        final JComboBox combo = (JComboBox) Relatorios.campo(dlg, "comboMes");
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                combo.setSelectedIndex(quadrimestre);
            }
        });
        double valor = ((EddyNumericField) Relatorios.campo(dlg, "txtValor")).getDoubleValue();
        dlg.dispose();
        return valor;
    }

    @Test
    public void semQuadrimestreOErroEAvisado() throws Exception {
        Dialogos.iniciar();
        DlgGestaoFiscalCM dlg = new DlgGestaoFiscalCM(Relatorios.acesso(), "GESTÃO FISCAL - LEGISLATIVO");
        // No quadrimestre was chosen, so ok must report the generic failure and render nothing.
        Relatorios.chamar(dlg, "ok", true);
        assertEquals("", Relatorios.visor());
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().toString().contains("Falha ao gerar relatorio"));
    }
}
