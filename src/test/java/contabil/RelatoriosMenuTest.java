/*
 * Runs each "Outros relatórios" entry of the main report menu against the movimento2080 data and
 * checks the preview text. relatorio finds a menu item by component name and clicks it once per
 * test. It catches the DlgFiltroRelatorio that appears and keeps it in dlg, sets fields of
 * dlg.campos by index and calls imprimir(true); the @After hook disposes that dialog. Later calls
 * within a test reuse the same dialog, so fields not listed keep the values an earlier call set. A
 * test that switches to another report disposes the dialog and clears dlg first.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import contabil.menuprincipal.menu.FrmPrincipal_Relatorio2;

import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import teste.Dialogos;
import teste.Relatorios;

/** The report menu's "Outros relatórios" items: each opens its dialog, which fills its report. */
public class RelatoriosMenuTest {

    private FrmPrincipal_Relatorio2 menu;
    private DlgFiltroRelatorio dlg;

    @Before
    public void dados() throws Exception {
        // getFrmPrincipal is overridden to return null, so the menu is used without a main window.
        menu = new FrmPrincipal_Relatorio2(Relatorios.movimento2080(), null) {
            public comum.modelo.FrmPrincipal getFrmPrincipal() {
                return null;
            }
        };
        Dialogos.iniciar();
    }

    @After
    public void fechar() {
        if (dlg != null) {
            dlg.dispose();
        }
    }

    /**
     * Depth-first search of the menu tree by component name (getName), not by visible text.
     * Returns null when no item carries that name.
     */
    private static JMenuItem item(MenuElement m, String nome) {
        for (MenuElement e : m.getSubElements()) {
            if (e instanceof JMenuItem && nome.equals(((JMenuItem) e).getName())) {
                return (JMenuItem) e;
            }
            JMenuItem i = item(e, nome);
            if (i != null) {
                return i;
            }
        }
        return null;
    }

    /** Clicks the item, fills the fields given as index=value (combo index, any text for a check box) and previews. */
    private String relatorio(String nome, String... campos) throws Exception {
        // Only the first call in a test clicks the menu item; after that the open dialog is
        // reused.
        if (dlg == null) {
            item(menu.getMnuRelatorio(), nome).doClick();
            // The item's action shows the dialog as its own window, so it is found among the
            // showing windows.
            for (Window w : Window.getWindows()) {
                if (w instanceof DlgFiltroRelatorio && w.isShowing()) {
                    dlg = (DlgFiltroRelatorio) w;
                }
            }
        }
        for (String c : campos) {
            // Each field spec is "index=value", split at the first '='. For example, "3=8001"
            // gives campos index 3 and the text "8001", and "3=" empties that field.
            JComponent f = dlg.campos.get(Integer.parseInt(c.substring(0, c.indexOf('='))));
            String v = c.substring(c.indexOf('=') + 1);
            if (f instanceof JComboBox) {
                ((JComboBox) f).setSelectedIndex(Integer.parseInt(v));
            } else if (f instanceof JCheckBox) {
                ((JCheckBox) f).setSelected(v.equals("S"));
            } else {
                ((JTextField) f).setText(v);
            }
        }
        // Returns Relatorios.texto(). Tests that expect a refused input, such as an empty required
        // field or a non-numeric type, get null here, and the message is read from
        // Dialogos.mensagens.
        dlg.imprimir(true);
        return Relatorios.texto();
    }

    private static void contem(String texto, String... partes) {
        for (String p : partes) {
            assertTrue("falta \"" + p + "\" em:\n" + texto, texto != null && texto.contains(p));
        }
    }

    @Test
    public void retencoesPorFornecedorEPorFicha() throws Exception {
        contem(relatorio("RPT_RETENCAO"), "PERÍODO: 01/03/2080 A 31/03/2080", "PADARIA", "110.00", "55.00", "180.00");
        // Field 2 is a check box, and ticking it changes the listing. The other fields keep the
        // values from the first call.
        contem(relatorio("RPT_RETENCAO", "2=S"), "8002 - IRRF RETIDO OITO", "15.00");
    }

    @Test
    public void orcamentoDaCriancaPorFuncaoEPorAcao() throws Exception {
        contem(relatorio("RPT_OCA"), "12 EDUCACAO", "10,700.00", "600.00");
        // 300,00 pagos na ação 0801/2801 pela ficha 8002, da função 10 (saúde): não entram na educação.
        Global.gAcesso.executarSQLbd("UPDATE CONTABIL_FICHA_DESPESA SET ID_PROGRAMA = '0801', ID_PROJETO = '2801' WHERE ID_FICHA = 8002 AND ID_EXERCICIO = 2080");
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DATA, VALOR, DOCUMENTO, ID_CONTA, ANULACAO)"
                + " VALUES (8003, 8002, '080000', 2080, '2080-03-20', 300, 'OP 803', 8001, 'N')");
        // This reuses the dialog from the first call, now with field 2 ticked.
        String t = relatorio("RPT_OCA", "2=S");
        contem(t, "12 EDUCACAO", "Total funcao", "10,700.00", "600.00");
        // The 300 paid through the moved ficha must stay out of education; 600.00 + 300.00 would
        // print 900.00.
        assertTrue(t, !t.contains("900.00"));
    }

    @Test
    public void orcamentoDaCriancaPorAcaoComSubfuncaoRepetida() throws Exception {
        // A subfunção 361 também sob a saúde (função 10), com a ficha 8002: a educação, listada
        // depois, repete a subfunção e o programa vazio da linha anterior.
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_FUNCAO (ID_REGFUNCAO, ID_FUNCAO, NOME, ID_PARENTE) VALUES (8022, '361', 'ENSINO FUNDAMENTAL', 8020)");
        Global.gAcesso.executarSQLbd("UPDATE CONTABIL_FICHA_DESPESA SET ID_REGFUNCAO = 8022, CRIANCA = 'S' WHERE ID_FICHA = 8002 AND ID_EXERCICIO = 2080");
        String t = relatorio("RPT_OCA", "2=S");
        // Dotação da educação (10.700,00) na função, na subfunção, no programa e na ação, e no total da função.
        assertEquals(t, 5, t.split("10,700", -1).length - 1);
    }

    @Test
    public void saldoPorCodigoDeAplicacao() throws Exception {
        contem(relatorio("RPT_CODIGO_APLICACAO"), "822000000", "1,300.00", "300.00", "1,000.00", "-500.00");
    }

    @Test
    public void despesaMensalPorUnidade() throws Exception {
        contem(relatorio("RPT_DESPESA_MENSAL_UNIDADE", "5=080100"), "ESCOLAS", "1,500.00", "DESPESA EMPENHADA");
        // The dialog is reused, so unit 080100 in field 5 still applies when field 6 switches to
        // paid expense.
        contem(relatorio("RPT_DESPESA_MENSAL_UNIDADE", "6=S"), "DESPESA PAGA");
    }

    @Test
    public void sistnESiope() throws Exception {
        // Field 0 is a combo whose index picks the report variant. The later calls switch variants
        // on the same dialog.
        contem(relatorio("RPT_SISTN_SIOPE", "0=0"), "12 - EDUCACAO", "1,000.00", "600.00");
        // The resto 8003 (paid 100 in March) liquidated twice on the processed account.
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_PLANO, NOME, NIVEL, ID_EXERCICIO) VALUES (8401, '212160201', 'RESTOS PROCESSADOS', 6, 2080)");
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ID_APLICACAO) VALUES (8003, 8003, '2079-11-20', 200, 8401)");
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ID_APLICACAO) VALUES (8004, 8003, '2079-11-25', 100, 8401)");
        String t = relatorio("RPT_SISTN_SIOPE", "0=1");
        contem(t, "Restos a pagar por função", "10 - SAUDE", "100.00");
        // The 200.00 liquidation must not be listed; the resto appears with its 100.00.
        assertTrue(t, !t.contains("200.00"));
        contem(relatorio("RPT_SISTN_SIOPE", "0=2"), "300000000 DESPESAS", "1,500.00");
        contem(relatorio("RPT_SISTN_SIOPE", "0=3"), "12.361 ENSINO", "10,700.00");
        contem(relatorio("RPT_SISTN_SIOPE", "0=4"), "12.361 ENSINO FUNDAMENTAL", "1,000.00");
    }

    @Test
    public void fichasRazaoDaDespesaEFichaExtra() throws Exception {
        contem(relatorio("RPT_FICHA", "0=0", "3=8001", "4=8002"), "\n8001 ", "1,000.00", "9,700.00", "600.00");
        // Crédito de 400,00 (decreto 8001) numa ficha do elemento 33903000: a razão do período o lista.
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, NOME, NIVEL, ID_PARENTE, ID_EXERCICIO) VALUES (8109, '33903000', 'MATERIAL DE CONSUMO OITO', 4, 8103, 2080)");
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, NOME, NIVEL, ID_PARENTE, ID_EXERCICIO) VALUES (8110, '3390300001', 'GENEROS OITO', 5, 8109, 2080)");
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, TIPO_FICHA, ID_REGFUNCAO, ID_REGDESPESA, ID_UNIDADE, ID_APLICACAO, ID_RECURSO, VL_ORCADA)"
                + " VALUES (8003, '080000', 2080, 'O', 8011, 8110, '080101', '822000000', '822000000', 3000)");
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_ORGAO, ID_EXERCICIO, ID_FICHA, ID_DECRETO, ID_LEI, CREDITO_ADICIONAL, ID_TIPOCRED, DATA, VALOR)"
                + " VALUES (8002, '080000', 2080, 8003, '8001', '801', 1, 2, '2080-03-09', 400)");
        // Variant 1 takes an element range in fields 3 and 4 instead of ficha numbers.
        contem(relatorio("RPT_FICHA", "0=1", "3=339000", "4=339099"), "APLICACOES", "3.3.90.30", "/8001", "400.00");
        contem(relatorio("RPT_FICHA", "0=2", "3=8001", "4=8002"), "\n8001 ", "INSS");
        // An empty starting ficha is refused with the message checked below.
        relatorio("RPT_FICHA", "0=0", "3=", "4=8002");
        assertEquals("Digite o número das fichas!", Dialogos.mensagens().get(0));
    }

    @Test
    public void fichaSemMovimentoNoPeriodoLevaOSaldo() throws Exception {
        // Ficha 8001 (10.000,00 + crédito de 700,00) tem o empenho de 1.000,00 antes de 20/03: saldo livre 9.700,00.
        contem(relatorio("RPT_FICHA", "0=0", "1=20/03/2080", "3=8001", "4=8001"), "\n8001 ", "9,700.00");
    }

    @Test
    public void fichaExtraSemMovimentoNoPeriodoLevaOSaldo() throws Exception {
        // A ficha extra 8001 recebeu 30,00 em 02/03: a linha sem movimento leva esse saldo.
        contem(relatorio("RPT_FICHA", "0=2", "1=10/03/2080", "3=8001", "4=8001"), "\n8001 ", "30.00");
    }

    @Test
    public void fichaExtraSemContaComVariacao() throws Exception {
        // Ficha extra 8003 sem conta do plano, com uma variação de 40,00 em 20/03.
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXTRA, ID_ORGAO, ID_EXERCICIO, TIPO_FICHA, NOME) VALUES (8003, '080000', 2080, 'E', 'CAUCAO OITO')");
        Global.gAcesso.executarSQLbd("INSERT INTO CONTABIL_VARIACAO (ID_VARIACAO, ID_ORGAO, ID_EXERCICIO, ID_EXTRA, TIPO_FICHA, DATA, VALOR, HISTORICO) VALUES (8003, '080000', 2080, 8003, 'E', '2080-03-20', 40, 'CAUCAO DEVOLVIDA')");
        contem(relatorio("RPT_FICHA", "0=2", "3=8003", "4=8003"), "\n8003 ", "40.00");
    }

    @Test
    public void restosAPagar() throws Exception {
        contem(relatorio("RPT_RESTO", "0=0"), "8003", "8004", "420.00");
        contem(relatorio("RPT_RESTO", "0=1"), "POSIÇÃO DOS RESTOS", "420.00");
        contem(relatorio("RPT_RESTO", "0=2"), "2079", "420.00");
        contem(relatorio("RPT_RESTO", "0=3"), "POSIÇÃO COMPLETA", "420.00");
        // Variant 4 needs a bank account in field 2. Left empty, it prints nothing and relatorio
        // returns null.
        assertNull(relatorio("RPT_RESTO", "0=4", "2="));
        assertEquals("Digite o número da conta bancária!", Dialogos.mensagens().get(0));
        contem(relatorio("RPT_RESTO", "0=4", "2=8001"), "BANCO DO", "8003-2079", "100.00");
    }

    @Test
    public void saudeDespesaEPessoal() throws Exception {
        contem(relatorio("RPT_SAUDE", "0=0"), "PERÍODO: 01/01/2080 A 31/03/2080", "500.00");
        contem(relatorio("RPT_SAUDE", "0=1"), "b4:");
        // Disposing the dialog and clearing dlg makes the next relatorio click the new item
        // instead of reusing the health dialog.
        fechar();
        dlg = null;
        // The value is typed in the screen's format (10.000,00) and comes out in the report as
        // 10,000.00.
        contem(relatorio("RPT_PERCENTUAL_PESSOAL", "1=10.000,00"), "REFERÊNCIA: 03/2080", "10,000.00");
    }

    @Test
    public void precatoriosETotalizador() throws Exception {
        contem(relatorio("RPT_PRECATORIO"), "MARIA OITO", "PEDRO OITO", "5,800.00");
        // A non-numeric type in field 0 is refused before printing, so no text is produced.
        assertNull(relatorio("RPT_PRECATORIO", "0=x"));
        assertEquals("O tipo do precatório é um número!", Dialogos.mensagens().get(0));
        fechar();
        dlg = null;
        contem(relatorio("RPT_TOTALIZADOR_EXECUTORA"), "ESCOLAS", "10,700.00", "9,700.00");
    }
}
