/*
 * Drives the education dialog against the fiscal2026 fixture, which is loaded once for the class
 * and removed after it. The dialogo helper builds a DlgEducacao for a tipo and picks the first
 * trimestre. Each test then fires the dialog's "ok" action through Relatorios.chamar and reads the
 * rendered text from Relatorios.visor. The checks look for formatted Brazilian amounts as
 * substrings, so a change in the data or in rounding shows up as a missing value. Validation
 * checks read the messages collected by Dialogos.
 */
package relatorio.educacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.EddyNumericField;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import relatorio.educacao.syriria.DlgEducacao;

import teste.Dialogos;
import teste.Relatorios;

/** The education dialog: each tipo of the Relatório menu, 1º trimestre, on the fiscal2026 data. */
public class DlgEducacaoTest {

    @BeforeClass
    public static void dados() throws Exception {
        Relatorios.fiscal2026();
    }

    @AfterClass
    public static void fim() {
        Relatorios.fimFiscal2026();
    }

    /**
     * Dialogos.iniciar runs before each dialog is built, so the messages read later belong only to
     * that dialog. The radio button and combo are found by field name, so renaming rdTrimestre or
     * comboTrimestre in the dialog breaks this helper.
     */
    private static DlgEducacao dialogo(String tipo) throws Exception {
        Dialogos.iniciar();
        DlgEducacao dlg = new DlgEducacao(Relatorios.acesso(), tipo);
        ((JRadioButton) Relatorios.campo(dlg, "rdTrimestre")).setSelected(true);
        ((JComboBox) Relatorios.campo(dlg, "comboTrimestre")).setSelectedIndex(0);
        return dlg;
    }

    @Test
    public void cadaTipoAbreSeuRelatorioDoTrimestre() throws Exception {
        // Each row pairs a tipo with one amount its report must contain. For E8, 27.500,00 is 25%
        // of 110.000,00 for January.
        String[][] casos = {
            {"E1", "330.000,00"},     // impostos e transferências arrecadados até março
            {"E2", "8.000,00"},       // salário-educação
            {"E3", "92.000,00"},      // despesa liquidada da função 12
            {"E4", "10.500,00"},      // FUNDEB: 15.000 + 75.500 - 80.000
            {"E5", "105,96"},         // magistério sobre as receitas do FUNDEB
            {"E51", "500.000,00"},    // dotação do magistério do FUNDEB
            {"E6", "1.320.000,00"},   // impostos e transferências previstos
            {"E8", "27.500,00"}};     // 25% de janeiro
        for (String[] c : casos) {
            Relatorios.chamar(dialogo(c[0]), "ok", Boolean.TRUE);
            String texto = Relatorios.visor();
            // The failure message carries the tipo and the full text, so a mismatch shows which
            // report failed and what it printed.
            assertTrue(c[0] + ":\n" + texto, texto.contains(c[1]));
        }
        // With publication turned on and a value typed, E5 must print the typed 150,00 along with
        // the fixture's name string.
        DlgEducacao dlg = dialogo("E5");
        ((JRadioButton) Relatorios.campo(dlg, "publicaSim")).setSelected(true);
        ((EddyNumericField) Relatorios.campo(dlg, "txtValorPub")).setText("150,00");
        Relatorios.chamar(dlg, "ok", Boolean.TRUE);
        String texto = Relatorios.visor();
        assertTrue(texto, texto.contains("150,00") && texto.contains("Eva Educacao"));
    }

    @Test
    public void quadro2c1ContaOEmpenhoDeFevereiroSoNoPrimeiroTrimestre() throws Exception {
        // Empenho 10115 de 15.000 em fevereiro: só no 1º trimestre, e o total da linha é 15.000.
        Dialogos.iniciar();
        // The report is run directly instead of through a dialog. The checks reject 30.000,00 and
        // 60.000,00, which would be the 15.000 empenho counted twice or four times.
        new RptQuadro2c1(Relatorios.acesso(), true, 1, "2026", "01/01/2026", "31/12/2026").exibirRelatorio();
        String texto = Relatorios.visor();
        assertTrue(texto, texto.contains("15.000,00") && !texto.contains("30.000,00") && !texto.contains("60.000,00"));
    }

    @Test
    public void publicacaoSemValorNaoAbreRelatorio() throws Exception {
        DlgEducacao dlg = dialogo("E2");
        ((JRadioButton) Relatorios.campo(dlg, "publicaSim")).setSelected(true);
        Relatorios.chamar(dlg, "ok", Boolean.TRUE);
        // An empty visor means validation stopped before any report opened.
        assertEquals("", Relatorios.visor());
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().toString().contains("Digite um valor"));
        // Período chosen with the dates left empty.
        dlg = dialogo("E2");
        ((JRadioButton) Relatorios.campo(dlg, "rdMes")).setSelected(true);
        Relatorios.chamar(dlg, "ok", Boolean.TRUE);
        assertEquals("", Relatorios.visor());
        // An exact match is possible because dialogo() reset the messages, so only this second
        // validation message remains.
        assertEquals("[Período incorreto!]", Dialogos.mensagens().toString());
    }
}
