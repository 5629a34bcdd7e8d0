package contabil.menuprincipal.menu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import comum.modelo.FrmPrincipal;

import java.awt.Component;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import teste.Dialogos;
import teste.Relatorios;

/** The part-10 items of the Relatório menu: the reports no dialog opens ask for what they take. */
public class RelatorioParte10Test {

    private static JMenu menu;

    @BeforeClass
    public static void dados() throws Exception {
        Relatorios.dados();
        menu = new FrmPrincipal_Relatorio2(Relatorios.acesso(), null) {
            @Override
            public FrmPrincipal getFrmPrincipal() {
                return null;
            }
        }.getMnuRelatorio();
    }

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
        Relatorios.acesso();
        Dialogos.iniciar();
        for (Object r : respostas) {
            Dialogos.responder(r);
        }
        final JMenuItem i = item(menu, nome);
        assertNotNull(nome, i);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                i.doClick();
            }
        });
        return Relatorios.visor();
    }

    @Test
    public void osDialogosDoReoDaGestaoFiscalEDaEducacaoTemItens() {
        for (String nome : new String[]{"REO_ANEXO_I", "REO_ANEXO_X", "REO_DEMONS_PESSOAL", "FED_ANEXO_IV", "FED_ANEXO_IX", "GESTAO_FISCAL_CM",
            "EDUCACAO_MOVIMENTO_FINANCEIRO", "EDUCACAO_FUNDEB", "EDUCACAO_ESTIMATIVA_REPASSE"}) {
            assertNotNull(nome, item(menu, nome));
        }
    }

    @Test
    public void contaPublicaGravaOArquivoPedido() throws Exception {
        File pdf = File.createTempFile("conta", ".pdf");
        clicar("CP_EXECUCAO_FUNCAO", "100000 - PREFEITURA DE TESTE", "1º BIMESTRE", pdf.getPath());
        String texto = Relatorios.pdftotext(pdf);
        assertTrue(texto, texto.contains("80.000,00"));   // ensino fundamental empenhado em janeiro e fevereiro
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().toString().contains("Arquivo gerado"));
    }

    @Test
    public void relatoriosSemDialogoPerguntamPeriodoEOrgao() throws Exception {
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
}
