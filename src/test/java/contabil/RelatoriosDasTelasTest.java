/*
 * Opens reports the way a user reaches them from the empenho, liquidação, restos and caixa
 * screens, then checks their text. Each test starts from Relatorios.movimento2080 plus two extra
 * empenho rows. It fills dialog fields by name through Telas.atributo, invokes the print or
 * preview method by name through Relatorios.chamar and reads the produced text back with
 * Relatorios.texto. Amounts in the checked text use a comma for thousands and a point for
 * decimals, e.g. "1,500.00".
 */
package contabil;

import static org.junit.Assert.assertTrue;

import componente.Acesso;

import contabil.empenho.DlgListaEmpenho;
import contabil.empenho.EmpenhoOrcamentario;
import contabil.empenho.EmpenhoOrcamentarioMnu;
import contabil.liquidacao.LiquidacaoMnu;
import contabil.pagamento.PagtoRestoMnu;

import java.awt.Component;
import java.awt.Window;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import teste.Dialogos;
import teste.Relatorios;
import teste.Telas;

/**
 * Reports opened by the empenho, liquidação, restos and caixa screens' own links and dialogs, on
 * the movimento2080 data (órgão 080000, 2080) plus a sub-empenho and an extra empenho.
 */
public class RelatoriosDasTelasTest {

    private Acesso acesso;

    @Before
    public void dados() throws Exception {
        acesso = Relatorios.movimento2080();
        Dialogos.iniciar();
        // Row 8501 has NUMERO 1 under empenho 8001. That is what the sub-empenho control sheet
        // lists as "PRIMEIRA ENTREGA".
        acesso.executarSQLbd("INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_ORGAO, ID_EXERCICIO, TIPO_DESPESA, ID_FICHA, ID_FORNECEDOR,"
                + " DATA, VALOR, DOCUMENTO, HISTORICO) VALUES (8501, 8001, 1, '080000', 2080, 'SEO', 8001, 8001, '2080-03-07', 400, 'NF 8501', 'PRIMEIRA ENTREGA')");
        // Type EME with TIPO_FICHA 'E' and ID_EXTRA 8001 makes this an extra empenho, which the
        // "EME" listing shows as 8502/000 for 70.00.
        acesso.executarSQLbd("INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, NUMERO, ID_ORGAO, ID_EXERCICIO, TIPO_DESPESA, ID_EXTRA, TIPO_FICHA, ID_FORNECEDOR,"
                + " DATA, VALOR, DOCUMENTO) VALUES (8502, 8502, 0, '080000', 2080, 'EME', 8001, 'E', 8002, '2080-03-09', 70, 'GPS 8502')");
    }

    private static void contem(String texto, String... partes) {
        for (String p : partes) {
            // Null text fails the assertion instead of throwing, and the failure message carries
            // the whole report.
            assertTrue("falta \"" + p + "\" em:\n" + texto, texto != null && texto.contains(p));
        }
    }

    /**
     * Fixes the period to the fixture's month. A given number becomes both ends of the empenho
     * range with rdNumero chosen, so only that empenho is listed.
     */
    private static String listar(DlgListaEmpenho dlg, String... dados) throws Exception {
        ((JTextField) Telas.atributo(dlg, "txtData1")).setText("01/03/2080");
        ((JTextField) Telas.atributo(dlg, "txtData2")).setText("31/03/2080");
        if (dados.length > 0) {
            ((JRadioButton) Telas.atributo(dlg, "rdNumero")).setSelected(true);
            ((JTextField) Telas.atributo(dlg, "txtEmpenho1")).setText(dados[0]);
            ((JTextField) Telas.atributo(dlg, "txtEmpenho2")).setText(dados[0]);
        }
        Relatorios.chamar(dlg, "visualizar");
        return Relatorios.texto();
    }

    /** The empenho menus list the empenhos of each kind, print labels and the selected empenho's sub-empenho control sheet. */
    @Test
    public void listagensEtiquetasEControleDeEmpenhos() throws Exception {
        contem(listar(new DlgListaEmpenho(acesso, "EMO", 0)), "Relação de Empenhos", "8001/000", "8002/000", "JOSE OITAVO", "1,500.00");
        // The third constructor argument 3 gives the label print, limited here to empenho 8001, so
        // JOSE must be absent.
        String etiquetas = listar(new DlgListaEmpenho(acesso, "EMO", 3), "8001");
        contem(etiquetas, "PADARIA", "1,000.00");
        assertTrue(etiquetas, !etiquetas.contains("JOSE"));
        contem(listar(new DlgListaEmpenho(acesso, "EME", 0)), "LISTAGEM DE EMPENHOS EXTRA", "8502/000", "JOSE OITAVO", "70.00");

        EmpenhoOrcamentario tela = new EmpenhoOrcamentario(acesso, null, null);
        // Telas.selecionar must succeed before the menu can act on a selected empenho.
        assertTrue(Telas.selecionar(tela, 10, 8001));
        // Clicks every JLabel of the empenho menu whose text is exactly the link caption.
        for (Component link : Telas.achar(tela, EmpenhoOrcamentarioMnu.class).getComponents()) {
            if (link instanceof JLabel && ((JLabel) link).getText().equals("Controle de Sub-empenhos")) {
                Telas.clicar(link);
            }
        }
        contem(Relatorios.texto(), "EMPENHO Nº: 8001", "PADARIA", "PRIMEIRA ENTREGA", "600.00");
    }

    /** The liquidation menu prints the selected liquidation's GRD (in the copies asked for). */
    @Test
    public void grdDaLiquidacao() throws Exception {
        // The callback returns 8001 as the liquidation the menu prints.
        LiquidacaoMnu mnu = new LiquidacaoMnu(acesso, 1, new LiquidacaoMnu.Callback() {
            public int acao() {
                return 8001;
            }
        }, null);
        // Queues 1 as the answer to the next dialog, before imprimirGrd is invoked.
        Dialogos.responder(1);
        Relatorios.chamar(mnu, "imprimirGrd");
        contem(Relatorios.texto(), "GRD", "PADARIA", "NF 801", "125.00", "875.00");
    }

    /** Restos payments of the period, per empenho, by payment or by the ficha's expense. */
    @Test
    public void pagamentosDeRestosProcessados() throws Exception {
        // O resto 8004 liquidado em 2079 (processado) e pago em 50,00; o 8003 (100,00) segue não processado.
        acesso.executarSQLbd("INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, DOCUMENTO, ANULACAO, VENCIMENTO)"
                + " VALUES (8003, 8004, '2079-12-10', 120, 'NF 804', 'N', '2079-12-30')");
        acesso.executarSQLbd("INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DATA, VALOR, DOCUMENTO, ID_CONTA, ANULACAO)"
                + " VALUES (8003, 8004, '080000', 2080, '2080-03-17', 50, 'OP 803', 8001, 'N')");
        PagtoRestoMnu mnu = new PagtoRestoMnu(acesso, null);
        // The last component of the restos menu is the link that opens the report's filter dialog.
        Telas.clicar(mnu.getComponent(mnu.getComponentCount() - 1));
        Window dlg = null;
        // The link shows the dialog as a separate window and doesn't return it, so the test takes
        // the showing DlgFiltroRelatorio.
        for (Window w : Window.getWindows()) {
            if (w instanceof DlgFiltroRelatorio && w.isShowing()) {
                dlg = w;
            }
        }
        ((JTextField) Telas.atributo(dlg, "d1")).setText("01/03/2080");
        ((JTextField) Telas.atributo(dlg, "d2")).setText("31/03/2080");
        // The extra true is passed on to imprimir, matching the dlg.imprimir(true) calls in
        // RelatoriosMenuTest.
        Relatorios.chamar(dlg, "imprimir", true);
        String t = Relatorios.texto();
        contem(t, "RESTOS A PAGAR PROCESSADOS E NÃO PROCESSADOS", "8003", "PADARIA", "OP 802", "100.00");
        // Os totais somam as duas colunas: processados (valor) e não processados (valor2).
        String total = "(?m)^Total\\s+50\\.00\\s+100\\.00\\s*$";
        assertTrue(t, Pattern.compile(total).matcher(t).find());
        ((javax.swing.JCheckBox) Telas.atributo(dlg, "categoria")).setSelected(true);
        Relatorios.chamar(dlg, "imprimir", true);
        t = Relatorios.texto();
        contem(t, "MATERIAL DE CONSUMO", "GENEROS DE", "100.00");
        assertTrue(t, Pattern.compile(total).matcher(t).find() && Pattern.compile("(?m)^Total despesa\\s+0\\.00\\s+100\\.00\\s*$").matcher(t).find());
        ((javax.swing.JCheckBox) Telas.atributo(dlg, "categoria")).setSelected(false);
        ((javax.swing.JCheckBox) Telas.atributo(dlg, "recurso")).setSelected(true);
        Relatorios.chamar(dlg, "imprimir", true);
        t = Relatorios.texto();
        assertTrue(t, Pattern.compile(total).matcher(t).find() && Pattern.compile("(?m)^Total idRecurso\\s+0\\.00\\s+100\\.00\\s*$").matcher(t).find());
        dlg.dispose();
    }

    /** The cash query prints the revenue bulletin of the chosen day. */
    @Test
    public void boletimDaReceita() throws Exception {
        DlgPesquisarCaixa caixa = new DlgPesquisarCaixa(acesso);
        JComboBox datas = Telas.atributo(caixa, "txtData");
        // The combo holds the caixa days as text. The matching entry is selected before the
        // bulletin is printed.
        for (int i = 0; i < datas.getItemCount(); i++) {
            if ("02/03/2080".equals(datas.getItemAt(i).toString())) {
                datas.setSelectedIndex(i);
            }
        }
        Relatorios.chamar(caixa, "exibirBoletimReceita");
        contem(Relatorios.texto(), "DATA: 02/03/2080", "IPTU OITO", "2,000.00");
    }
}
