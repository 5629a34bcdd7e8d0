/*
 * Runs the contabil report dialogs against the 2080 data loaded by Relatorios.movimento2080 and
 * checks the report text that Relatorios.texto() returns after each preview. Inputs are set the
 * way a user would set them: positional text fields through the dialog's campos list in
 * visualizar, or named private fields through reflection in campo, after which the dialog's own
 * handler is run, either directly or by name through chamar. Dialogos.iniciar runs before each
 * test, and the tests read the messages the dialogs raised from Dialogos.mensagens(). Some tests
 * insert, update or delete rows through the shared connection, and a few of them undo their rows
 * afterwards.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

import teste.Dialogos;
import teste.Relatorios;

/** The report dialogs of contabil, driven as the user does: fields filled, then Visualizar. */
public class DialogosRelatorioTest {

    /**
     * Connection returned by Relatorios.movimento2080 in dados; every dialog under test is built
     * with it, so they all read the same prepared rows.
     */
    private Acesso acesso;

    @Before
    public void dados() throws Exception {
        acesso = Relatorios.movimento2080();
        Dialogos.iniciar();
    }

    /**
     * Fails on the first missing part and prints the whole text; a null text fails on its first
     * part, so a dialog that refused to run cannot pass.
     */
    private static void contem(String texto, String... partes) {
        for (String p : partes) {
            assertTrue("falta \"" + p + "\" em:\n" + texto, texto != null && texto.contains(p));
        }
    }

    /** Sets a field of the form: text, a selected button ("S"/"N") or a combo index. */
    private static void campo(Object tela, String nome, String valor) throws Exception {
        // getDeclaredField searches only the class of tela itself, not its superclasses, so nome
        // must be declared on the dialog class; setAccessible then lets private Swing fields be
        // reached.
        Field f = tela.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        Object c = f.get(tela);
        // Text components take valor as is; buttons are selected only for exactly "S" and
        // deselected for anything else; any other component is cast to JComboBox and valor is read
        // as an index, so "2" selects the third entry (March in the comboMes tests).
        if (c instanceof JTextComponent) {
            ((JTextComponent) c).setText(valor);
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).setSelected(valor.equals("S"));
        } else {
            ((JComboBox) c).setSelectedIndex(Integer.parseInt(valor));
        }
    }

    /**
     * Picks the first declared method with the given name and argument count; parameter types are
     * not compared, and getDeclaredMethods has no fixed order, so two overloads with the same
     * count cannot be told apart.
     */
    private static void chamar(Object tela, String metodo, Object... args) throws Exception {
        for (Method m : tela.getClass().getDeclaredMethods()) {
            if (m.getName().equals(metodo) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                // An exception thrown inside the dialog method reaches the test wrapped in
                // InvocationTargetException.
                m.invoke(tela, args);
                return;
            }
        }
        // Thrown when no declared method of that class matches both name and argument count.
        throw new NoSuchMethodException(metodo);
    }

    /**
     * textos[i] goes into campos.get(i), so the order of arguments follows the dialog's field
     * order and every one of the first textos.length entries must be a JTextField; fields beyond
     * that keep their current text.
     */
    private static String visualizar(DlgFiltroRelatorio dlg, String... textos) throws Exception {
        for (int i = 0; i < textos.length; i++) {
            ((JTextField) dlg.campos.get(i)).setText(textos[i]);
        }
        // imprimir(true) runs the preview; when the dialog rejects its input, the test expects
        // Relatorios.texto() to be null.
        dlg.imprimir(true);
        return Relatorios.texto();
    }

    @Test
    public void livroDiarioComHistoricoDoTipo() throws Exception {
        DlgDiario dlg = new DlgDiario(acesso);
        // The diário lines are expected to carry the history text for their lançamento type (for
        // example RECEITA ORÇAMENTÁRIA followed by IPTU) and the document number.
        contem(visualizar(dlg, "01/03/2080", "31/03/2080"), "LIVRO DIÁRIO - PERÍODO: 01/03/2080 A 31/03/2080",
                "RECEITA ORÇAMENTÁRIA IPTU", "PAGAMENTO ORÇAMENTÁRIO", "Doc:OP 801", "2,000.00", "600.00");
        // Day 32 makes the range invalid: no report is produced and the dialog raises the date
        // message instead.
        assertNull(visualizar(dlg, "01/03/2080", "32/03/2080"));
        assertEquals("Digite um intervalo de data válido!", Dialogos.mensagens().get(0));
    }

    @Test
    public void historicoPorTipoDeLancamento() {
        assertEquals("RECEITA ORÇAMENTÁRIA", Global.getHistorico("REO"));
        assertEquals("ANULAÇÃO DE PAGAMENTO ORÇAMENTÁRIO", Global.getHistorico("POA"));
        // A code the mapping does not know, such as XYZ, is returned unchanged.
        assertEquals("XYZ", Global.getHistorico("XYZ"));
    }

    @Test
    public void razaoDaContaComSaldoEFiltroDeContrato() throws Exception {
        DlgRazao dlg = new DlgRazao(null, acesso);
        // MON$ATTACHMENTS is the Firebird monitoring table; its highest attachment id before the
        // report is the baseline for the check below.
        int antes = acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT MAX(MON$ATTACHMENT_ID) FROM MON$ATTACHMENTS");
        String t = visualizar(dlg, "111110600", "", "01/01/2080", "31/03/2080");
        // The analytic rows leave no connection open.
        PreparedStatement novas = acesso.getEddyConexao().prepareStatement("SELECT COUNT(*) FROM MON$ATTACHMENTS WHERE MON$SYSTEM_FLAG = 0 AND MON$ATTACHMENT_ID > ?");
        novas.setInt(1, antes);
        ResultSet rs = novas.executeQuery();
        rs.next();
        // Zero user attachments (MON$SYSTEM_FLAG = 0) with an id above the baseline means the
        // report left no extra connection attached.
        assertEquals(0, rs.getInt(1));
        novas.close();
        contem(t, "RAZÃO - PERÍODO: 01/01/2080 A 31/03/2080", "111110600-BANCO", "411250100", "2,000.00", "1,400.00");
        // The IPTU account appears only as a bare code on the counterpart side, never as a code
        // and name header of its own.
        assertFalse(t.contains("411250100-IPTU"));
        ((JTextField) dlg.campos.get(5)).setText("CT-8");
        dlg.imprimir(true);
        assertFalse(Relatorios.texto().contains("1,400.00"));
    }

    @Test
    public void razaoAgrupadoComVariacaoContratoEProcesso() throws Exception {
        // A variação 8001 lançada no banco em março, com contrato; o processo P-80 reserva só a ficha 8001.
        acesso.executarSQLbd("INSERT INTO CONTABIL_DIARIO (ID_DIARIO, ID_ORGAO, ID_EXERCICIO, TIPO, ID_LANCTO, ID_DEVEDORA, ID_CREDORA, VALOR, DATA, MES, HISTORICO, ID_CONTRATO)"
                + " VALUES (8003, '080000', 2080, 'VAR', 8001, 8306, 8326, 250, '2080-03-20', 3, 'VARIACAO DE MARCO', 'CT-8')");
        // Reserva 8001 with processo P-80 and one item for ficha 8001, the data behind the
        // processo filter used below.
        acesso.executarSQLbd("INSERT INTO CONTABIL_RESERVA2 (ID_RESERVA, ID_ORGAO, ID_EXERCICIO, PROCESSO) VALUES (8001, '080000', 2080, 'P-80')");
        acesso.executarSQLbd("INSERT INTO CONTABIL_RESERVA2_ITEM (ID_RESERVA_ITEM, ID_RESERVA, ID_FICHA, ID_ORGAO, ID_EXERCICIO) VALUES (8001, 8001, 8001, '080000', 2080)");
        // The finally block removes the reserva item and then the reserva, whatever the assertions
        // do.
        try {
            DlgRazao dlg = new DlgRazao(null, acesso);
            // With the analytic box cleared the razão is grouped, and the variação history box
            // makes row 8003 show as VARIACAO.
            campo(dlg, "chkAnalitico", "N");
            campo(dlg, "chkHistoricoVariacao", "S");
            contem(visualizar(dlg, "111110600", "", "01/01/2080", "31/03/2080"), "VARIACAO", "250.00", "1,650.00");
            // Index 5 set to CT-8 must still keep the variação, since row 8003 was inserted with
            // ID_CONTRATO CT-8.
            contem(visualizar(dlg, "111110600", "", "01/01/2080", "31/03/2080", "", "CT-8"), "VARIACAO", "250.00");
            // Index 4 is the processo; P-80 keeps only the IPTU receipt of ficha 8001 and drops
            // the payments and the variação.
            String t = visualizar(dlg, "111110600", "", "01/01/2080", "31/03/2080", "P-80", "");
            contem(t, "IPTU DE", "2,000.00");
            assertFalse(t, t.contains("PAGAMENT") || t.contains("VARIACAO"));
            // A processo with no ficha, over both accounts, is asked about once.
            contem(visualizar(dlg, "111110600", "411250100", "01/01/2080", "31/03/2080", "P-81", ""), "IPTU DE", "PAGAMENT");
            // Exactly one message is expected for P-81 although two accounts were given.
            assertEquals(Dialogos.mensagens().toString(), 1, Dialogos.mensagens().size());
        } finally {
            acesso.executarSQLbd("DELETE FROM CONTABIL_RESERVA2_ITEM WHERE ID_RESERVA_ITEM = 8001");
            acesso.executarSQLbd("DELETE FROM CONTABIL_RESERVA2 WHERE ID_RESERVA = 8001");
        }
    }

    @Test
    public void razonetesEBalanceteDaDespesa() throws Exception {
        contem(visualizar(new DlgBalancete(acesso, "RAZONETE", "RAZ")), "RAZONETE - MARÇO/2080", "111110600", "411250100", "2,000.00");
        DlgBalancete rzo = new DlgBalancete(acesso, "RAZONETE POR SISTEMA", "RZO");
        ((JComboBox) rzo.campos.get(1)).setSelectedIndex(3);
        String t = visualizar(rzo);
        contem(t, "411250100-IPTU PRINCIPAL", "1,400.00");
        assertFalse(t.contains("111110600-BANCO"));
        DlgBalancete bap = new DlgBalancete(acesso, "DESPESAS PROCESSADAS", "BAP");
        ((JComboBox) bap.campos.get(1)).setSelectedIndex(4);
        contem(visualizar(bap), "MES: MARÇO", "822000000", "10,700.00", "1,000.00");
        ((JList) ((javax.swing.JScrollPane) bap.campos.get(2)).getViewport().getView()).clearSelection();
        assertNull(visualizar(bap));
        assertEquals("Selecione ao menos um órgão!", Dialogos.mensagens().get(0));
    }

    @Test
    public void balancetesDoMesNosDemaisTipos() throws Exception {
        // The first six entries are distinct types; the ten BAP entries are told apart by the
        // model index i - 6, so BAP runs models 0 to 9.
        String[] tipos = {"BAR", "BEO", "A12", "A13", "A14", "A15", "BAP", "BAP", "BAP", "BAP", "BAP", "BAP", "BAP", "BAP", "BAP", "BAP"};
        // Os modelos do BAP a partir da subunidade: o que cada relatório mostra dos dados de 2080.
        String[] textos = {"08.01.00 SECRETARIA DE EDUCACAO", "FUNÇÃO: EDUCACAO REFERÊNCIA: MARÇO/2080", "ANEXO 16 - DÍVIDA FUNDADA",
            "ANEXO 17 - DÍVIDA FLUTUANTE", "PERÍODO: 01/03/2080 À 31/03/2080"};
        for (int i = 0; i < tipos.length; i++) {
            DlgBalancete dlg = new DlgBalancete(acesso, tipos[i], tipos[i]);
            // For BAP, index 1 picks the model and index 3 the function, here 12 - EDUCACAO.
            if (i >= 6) {
                ((JComboBox) dlg.campos.get(1)).setSelectedIndex(i - 6);
                teste.Combo.selecionar((JComboBox) dlg.campos.get(3), "12 - EDUCACAO");
            }
            String t = visualizar(dlg);
            assertTrue(tipos[i] + " " + i, t != null);
            // Only models 5 to 9 (i = 11 to 15) have an expected text, taken as textos[i - 11];
            // for example i = 13 is model 7 and must contain ANEXO 16 - DÍVIDA FUNDADA.
            if (i >= 11) {
                contem(t, textos[i - 11]);
            }
            if (i == 15) {
                // Os grupos do anexo 7 trazem o código da função e da subfunção, não a palavra "Nome".
                assertTrue(t, t.matches("(?s).*\n12 +EDUCACAO\n361 +ENSINO FUNDAMENTAL\n.*"));
            }
        }
        // None of the sixteen runs may raise a message.
        assertEquals("[]", Dialogos.mensagens().toString());
    }

    @Test
    public void comparativoDaReceitaComADespesa() throws Exception {
        contem(visualizar(new DlgPrevisaoArrecadacao(acesso, "COMPARATIVO RECEITA"), "01/01/2080", "31/03/2080"),
                "PERÍODO: 01/01/2080 À 31/03/2080", "2,000.00", "1,000.00", "500.00");
    }

    @Test
    public void variacoesPatrimoniaisDoMes() throws Exception {
        DlgVariacao dlg = new DlgVariacao(acesso);
        // comboMes index 2 is March; the ok handler is then called by name with TRUE as its only
        // argument.
        campo(dlg, "comboMes", "2");
        chamar(dlg, "ok", Boolean.TRUE);
        contem(Relatorios.texto(), "VARIAÇÕES PATRIMONIAIS", "REFERÊNCIA: MARÇO/2080", "DOACAO RECEBIDA OITO", "330.00");
    }

    @Test
    public void guiasDaPrevidenciaPorRetencaoEAgrupadas() throws Exception {
        DlgGPS dlg = new DlgGPS(acesso, "", 2080);
        campo(dlg, "comboMes", "2");
        chamar(dlg, "ok", Boolean.TRUE);
        contem(Relatorios.texto(), "PADARIA", "2631", "04/2080", "20/04/2080", "110.00");
        // Ungrouped, a second INSS retention of the empenho, due in May, gets its own guide with its own amount.
        campo(dlg, "chkAgrupar", "N");
        // Second INSS retention of 40 on empenho 8001, due in May; it is deleted right after the
        // run, so the assertion below reads the text already produced.
        acesso.executarSQLbd("INSERT INTO CONTABIL_RETENCAO (ID_RETENCAO, ID_REGEMPENHO, ID_EXTRA, TIPO_FICHA, ID_ORGAO, ID_EXERCICIO, ID_LIQUIDACAO, VALOR, VENCIMENTO, COD_GPS)"
                + " VALUES (8004, 8001, 8001, 'E', '080000', 2080, 8001, 40, '2080-05-20', 2631)");
        chamar(dlg, "ok", Boolean.TRUE);
        acesso.executarSQLbd("DELETE FROM CONTABIL_RETENCAO WHERE ID_RETENCAO = 8004");
        // The ungrouped run must show the May guide of 40.00, the 110.00 guide and 150.00, the sum
        // of the two.
        contem(Relatorios.texto(), "05/2080", "40.00", "110.00", "150.00");
        campo(dlg, "chkAgrupar", "S");
        // Regrouped with the anulações box cleared, the guide shows the supplier's CNPJ and the
        // 110.00.
        campo(dlg, "chkAnulacoes", "N");
        chamar(dlg, "ok", Boolean.TRUE);
        contem(Relatorios.texto(), "PADARIA", "08080808000108", "110.00");
        // A retention due in January of the next year is summed in its own guide, 01/2081.
        acesso.executarSQLbd("UPDATE CONTABIL_RETENCAO SET VENCIMENTO = '2081-01-20' WHERE ID_RETENCAO = 8001");
        chamar(dlg, "ok", Boolean.TRUE);
        contem(Relatorios.texto(), "01/2081", "110.00");
    }

    @Test
    public void retencoesDeIrrfEInssEExportacao() throws Exception {
        final DlgRetencaoIRRF dlg = new DlgRetencaoIRRF(acesso, null);
        // Period mode: the two date fields bound the retentions listed.
        campo(dlg, "rdPeriodo", "S");
        campo(dlg, "txtData1", "01/03/2080");
        campo(dlg, "txtData2", "31/03/2080");
        chamar(dlg, "ok", Boolean.TRUE);
        contem(Relatorios.texto(), "JOSE OITAVO", "55.00", "500.00");
        // The export handler runs on its own thread so that this thread can find the
        // ExportarRetencaoIRRF2 window it opens and drive it.
        Thread exportar = new Thread() {
            public void run() {
                try {
                    chamar(dlg, "btnVisualizar1ActionPerformed", (Object) null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        exportar.start();
        ExportarRetencaoIRRF2 exp = null;
        // Polls every 100 ms, at most 50 times (about five seconds), for a showing export window;
        // if none appears, exp stays null and the next step fails.
        for (int i = 0; i < 50 && exp == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof ExportarRetencaoIRRF2 && w.isShowing()) {
                    exp = (ExportarRetencaoIRRF2) w;
                }
            }
        }
        // The export writes RETENCAO2080.txt into this temporary directory when F7 is triggered on
        // the window.
        File pasta = Files.createTempDirectory("ret").toFile();
        campo(exp, "txtCaminho", pasta.getPath());
        exp.eventoF7();
        // Waits at most five seconds for the export thread to finish.
        exportar.join(5000);
        String arquivo = new String(Files.readAllBytes(new File(pasta, "RETENCAO2080.txt").toPath()), "UTF-8");
        // The file uses semicolons between fields and commas as the decimal separator (500,00),
        // unlike the 500.00 of the report text.
        assertTrue(arquivo, arquivo.contains("80808080808;JOSE OITAVO DA SILVA;12345678901;12/03/2080;8002/000;RPA 802;500,00;0,00;55,00"));
    }

    @Test
    public void disponibilidadePorRecursoNosTresModelos() throws Exception {
        DlgDisponibilidadeRecurso dlg = new DlgDisponibilidadeRecurso(acesso);
        campo(dlg, "txtData1", "01/01/2080");
        campo(dlg, "txtData2", "31/03/2080");
        // Each model's box is checked in turn before its preview; all three models must show the
        // title and resource 822000000.
        for (String modelo : new String[]{"chkRelatorio1", "chkRelatorio2", "chkRelatorio3"}) {
            campo(dlg, modelo, "S");
            chamar(dlg, "visualizar", true);
            contem(Relatorios.texto(), "DISPONIBILIDADE POR APLICA", "822000000");
        }
    }

    @Test
    public void projecoesDaReceitaEDoFundeb() throws Exception {
        // The same dialog class runs once without and once with the FUNDEB flag; txtMes "2" is
        // expected to report March, and only the title differs.
        for (boolean fundeb : new boolean[]{false, true}) {
            DlgProjecao dlg = new DlgProjecao(acesso, fundeb);
            campo(dlg, "txtMes", "2");
            chamar(dlg, "ok", true);
            contem(Relatorios.texto(), fundeb ? "PROJEÇÃO DESPESA FUNDEB: REFERENCIA - MARÇO/2080" : "PROJEÇÃO DESPESA: REFERENCIA - MARÇO/2080");
        }
    }

    @Test
    public void publicacaoDaLeiOrganica() throws Exception {
        DlgPublicaOrganica dlg = new DlgPublicaOrganica(acesso);
        campo(dlg, "comboMes", "2");
        chamar(dlg, "ok", Boolean.TRUE);
        contem(Relatorios.texto(), "100000000 RECEITAS", "RESTOS A PAGAR", "TRANSFERÊNCIAS");
    }

    @Test
    public void dividaDoFornecedor() throws Exception {
        PesquisarDividaFornecedor tela = new PesquisarDividaFornecedor(null, acesso);
        // The panel is placed in a JFrame, which is disposed at the end of the test.
        JFrame frm = new JFrame();
        frm.add(tela);
        // Printing before any supplier is loaded must raise the no-supplier message.
        chamar(tela, "imprimir");
        assertEquals("Nenhum fornecedor selecionado!", Dialogos.mensagens().get(0));
        campo(tela, "txtCodFornecedor", "8001");
        // The focus-lost handler, called with a null event, looks up supplier 8001 from the code
        // typed above.
        chamar(tela, "txtCodFornecedorFocusLost", (Object) null);
        chamar(tela, "imprimir");
        contem(Relatorios.texto(), "DÍVIDA DO FORNECEDOR: PADARIA OITO LTDA", "1,000.00", "600.00");
        frm.dispose();
    }
}
