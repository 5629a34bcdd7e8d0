/*
 * Tests the payroll text import: ConverterTxt.converter parses lines into Despesa objects,
 * DlgImportarFolhaTxt shows them and imports them. The import writes purchase, empenho,
 * liquidation, withholding and extra-empenho rows. Test lines are built with fixed-width
 * String.format patterns: a ficha header line comes first, and expense or withholding lines follow
 * it. The dialog's exibirDespesas and import action are called by reflection, with the import's
 * date prompt answered in advance through Dialogos.responder.
 */
package contabil.folha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;
import componente.EddyConnection;

import contabil.Global;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import teste.Banco;
import teste.DadosCadastro;
import teste.Dialogos;

public class DlgImportarFolhaTxtTest {

    /** Fixed-width expense line: element, value (15), CPF/CNPJ, due date, history, modality, bid, process, contract. */
    private static String despesa(String cnpj, String valor) {
        // Widths add up to 183 characters: 1 + 11 + 1 + 15 + 14 + 8 + 105 + 2 + 8 + 10 + 8. A
        // value shorter than 15 characters is left-padded with spaces, so tests pass it already 15
        // long, e.g. "000000001000,00".
        return String.format("2%-11s %15s%14s%8s%-105s%2s%8s%-10s%8s", "33903000199", valor, cnpj, "31032026",
                "FOLHA DE PAGAMENTO 12/2026", "01", "00000000", "0000000000", "00000000");
    }

    private static List<Despesa> converter(Acesso acesso, String... linhas) throws Exception {
        // Conversion runs on a connection of its own, and closing it in finally releases it even
        // when conversion throws.
        EddyConnection c = acesso.novaTransacao();
        try {
            return ConverterTxt.converter(c, Arrays.asList(linhas));
        } finally {
            c.close();
        }
    }

    private static void chamar(DlgImportarFolhaTxt tela, String nome, Class<?> tipo, Object arg) throws Exception {
        // getDeclaredMethod matches the exact parameter type and only searches methods declared in
        // DlgImportarFolhaTxt itself, so a changed signature fails here with
        // NoSuchMethodException.
        Method m = DlgImportarFolhaTxt.class.getDeclaredMethod(nome, tipo);
        // setAccessible lets invoke reach methods that are not public.
        m.setAccessible(true);
        m.invoke(tela, arg);
    }

    /** The payroll lines become purchase, empenho and liquidation on the ficha of their project, function and unit; an unknown supplier blocks the import. */
    @Test
    public void folhaDoArquivoTexto() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // Rows already on ficha 7001 are removed with dependent rows first: liquidations before
        // their empenhos, items before their purchase.
        Banco.executar("DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO IN (SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE ID_FICHA = 7001)",
                "DELETE FROM CONTABIL_EMPENHO WHERE ID_FICHA = 7001", "DELETE FROM COMPRA_ITEM WHERE ID_COMPRA IN (SELECT ID_COMPRA FROM COMPRA WHERE ID_FICHA = 7001)",
                "DELETE FROM COMPRA WHERE ID_FICHA = 7001", "UPDATE CONTABIL_FICHA_DESPESA SET GASTO_FIXO = 'S' WHERE ID_FICHA = 7001");
        Global.Competencia.mes = 12;
        // Ficha header: "17001", then "10301" padded with spaces to 9 characters, then "7001" and
        // the unit name.
        String ficha = "17001" + String.format("%-9s", "10301") + "7001SECRETARIA DE SAÚDE";

        // CNPJ 07999999999999 matches no supplier, so the Despesa is flagged and carries the
        // message in place of the supplier name.
        List<Despesa> ruins = converter(acesso, ficha, despesa("07999999999999", "000000001000,00"));
        assertTrue(ruins.get(0).isProblema());
        assertEquals("Fornecedor não encontrado", ruins.get(0).getFornecedor());

        // Both lines follow the same header, so both land on ficha 7001.
        List<Despesa> despesas = converter(acesso, ficha, despesa("07000000000191", "000000001000,00"), despesa("07000000000191", "000000000500,50"));
        assertEquals(7001, despesas.get(1).getId_ficha());
        DlgImportarFolhaTxt tela = new DlgImportarFolhaTxt(acesso);
        chamar(tela, "exibirDespesas", List.class, despesas);
        DlgFolhaTxtConsultarFichasDespesa fichas = new DlgFolhaTxtConsultarFichasDespesa(tela, acesso, despesas);
        // The consultation adds the lines up per ficha: 1.000,00 + 500,50 = 1.500,50 in column 5
        // of row 0.
        assertEquals("1.500,50", fichas.modelo.getValueAt(0, 5));
        fichas.dispose();

        // The answer is queued before the import asks for the date; 31/12/2026 is then checked as
        // E.DATA.
        Dialogos.responder("31/12/2026");
        chamar(tela, "btnImportarActionPerformed", java.awt.event.ActionEvent.class, null);
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Arquivo importado com sucesso!"));
        // Empenhos of origin FOLHATXT on ficha 7001 must join to their purchase and carry
        // liquidations totalling 1.000,00 + 500,50.
        assertEquals(1500.5, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(L.VALOR) FROM CONTABIL_EMPENHO E"
                + " INNER JOIN CONTABIL_LIQUIDACAO L ON L.ID_REGEMPENHO = E.ID_REGEMPENHO INNER JOIN COMPRA C ON C.ID_COMPRA = E.ID_COMPRA"
                + " AND C.ID_EXERCICIO = E.ID_EXERCICIO AND C.ID_ORGAO = E.ID_ORGAO WHERE E.ID_FICHA = 7001 AND E.TIPO_DESPESA = 'EMO'"
                + " AND E.ORIGEM = 'FOLHATXT' AND E.ID_SUBELEMENTO = 7006 AND E.DATA = '2026-12-31'"), 0.001);
    }

    /** Two retentions of one extra ficha on the same empenho are stored as one row, and each still gets its EME extra empenho. */
    @Test
    public void retencoesDaMesmaFichaExtra() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        String empenhos = "SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE ID_FICHA = 7003";
        // Ficha 7003 and extra ficha 7003 are rebuilt from scratch. EME extra empenhos,
        // withholdings and liquidations are deleted before the empenhos they point to. The new
        // element 31901101001 is a level-6 child of 31901100.
        Banco.executar("DELETE FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'EME' AND ID_ORIGEM_EXTRA IN (" + empenhos + ")",
                "DELETE FROM CONTABIL_RETENCAO WHERE ID_REGEMPENHO IN (" + empenhos + ")",
                "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO IN (" + empenhos + ")", "DELETE FROM CONTABIL_EMPENHO WHERE ID_FICHA = 7003",
                "DELETE FROM COMPRA_ITEM WHERE ID_COMPRA IN (SELECT ID_COMPRA FROM COMPRA WHERE ID_FICHA = 7003)", "DELETE FROM COMPRA WHERE ID_FICHA = 7003",
                "DELETE FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = 7003", "DELETE FROM CONTABIL_FICHA_EXTRA WHERE ID_EXTRA = 7003",
                "INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, NIVEL, NOME, ID_EXERCICIO, ATIVO) VALUES (7010, '31901100', 4, 'VENCIMENTOS', 2026, 'S')",
                "INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, ID_PARENTE, NIVEL, NOME, ID_EXERCICIO, ATIVO) VALUES (7011, '31901101001', 7010, 6, 'VENCIMENTO', 2026, 'S')",
                "INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_UNIDADE, ID_REGDESPESA, ID_PROGRAMA, ID_REGFUNCAO, ID_PROJETO, ID_RECURSO, ID_APLICACAO, TIPO_FICHA, VL_ORCADA)"
                + " VALUES (7003, '020000', 2026, '027001', 7010, '7001', 7002, '7001', '07110000', '07110000', 'O', 10000)",
                "INSERT INTO CONTABIL_FICHA_EXTRA (ID_EXTRA, ID_ORGAO, ID_EXERCICIO, TIPO_FICHA, NOME, ID_REGPLANO, ID_FORNECEDOR) VALUES (7003, '020000', 2026, 'E', 'INSS', 7105, 7002)");
        Global.Competencia.mes = 12;
        String ficha = "17001" + String.format("%-9s", "10301") + "7001SECRETARIA DE SAÚDE";
        // Withholding line: "2", code of 11, a space, value of 12, CNPJ of 14, date of 8, 3
        // blanks, history of 105, modality of 2 and bid of 8.
        String retencao = "2%-11s %12s%14s%8s%3s%-105s%2s%8s";
        // The expense line gets ficha 7003's element by replacing 33903000199; two INSS
        // withholdings of 100,00 and 50,00 on extra E0007003 follow it.
        List<Despesa> despesas = converter(acesso, ficha, despesa("07000000000191", "000000001000,00").replace("33903000199", "31901101001"),
                String.format(retencao, "E0007003", "000000100,00", "07000000000272", "31032026", "", "INSS", "01", "00000000"),
                String.format(retencao, "E0007003", "000000050,00", "07000000000272", "31032026", "", "INSS", "01", "00000000"));
        DlgImportarFolhaTxt tela = new DlgImportarFolhaTxt(acesso);
        chamar(tela, "exibirDespesas", List.class, despesas);
        Dialogos.responder("31/12/2026");
        chamar(tela, "btnImportarActionPerformed", java.awt.event.ActionEvent.class, null);
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Arquivo importado com sucesso!"));
        // 100 + 50 are merged into a single withholding row of 150 for the empenho.
        assertEquals(1, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(), "SELECT COUNT(*) FROM CONTABIL_RETENCAO WHERE VALOR = 150 AND ID_REGEMPENHO IN (" + empenhos + ")"));
        // The EME extra empenhos for extra 7003 add up to the same 150.
        assertEquals(150, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'EME'"
                + " AND ID_EXTRA = 7003 AND ID_ORIGEM_EXTRA IN (" + empenhos + ")"), 0.001);
    }

    /** A line due more than 40 days ahead is left out only when the user asks to omit it; the lines after it still come. */
    @Test
    public void vencimentoAlemDe40Dias() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        String ficha = "17001" + String.format("%-9s", "10301") + "7001SECRETARIA DE SAÚDE";
        // The date text 31032026 is replaced by 31122099, a due date far past the 40-day limit.
        String distante = despesa("07000000000191", "000000001000,00").replace("31032026", "31122099");
        // Two answers are queued, one per distant line: 1, then 0.
        Dialogos.responder(1);
        Dialogos.responder(0);
        // Three lines go in and two come out: one distant 1.000,00 line is left out, the other
        // stays first, and the 500,50 line after them is still read.
        List<Despesa> despesas = converter(acesso, ficha, distante, distante, despesa("07000000000191", "000000000500,50"));
        assertEquals(2, despesas.size());
        assertEquals(1000.0, despesas.get(0).getVl(), 0.001);
        assertEquals(500.5, despesas.get(1).getVl(), 0.001);
    }
}
