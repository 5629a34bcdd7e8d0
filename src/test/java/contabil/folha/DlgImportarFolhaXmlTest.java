/*
 * Tests the payroll XML import dialog against the test database. It clears earlier rows for fichas
 * 7001 and 7002 and extra 7001, then writes a payroll XML file to a temporary path. The dialog's
 * private path field is set directly, and its private import and remove methods are run through
 * reflection. The assertions cover the liquidated total, the retention, the extra-budget empenho
 * and the marker written back into the file, and they check that removal leaves no FOLHA empenho
 * behind.
 */
package contabil.folha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Test;

import teste.Banco;
import teste.DadosCadastro;
import teste.Dialogos;

public class DlgImportarFolhaXmlTest {

    /**
     * One timestamp text serves as the empenho date, the liquidation date and the payment forecast
     * of every generated Empenho element.
     */
    private static final String DATA = "2026-03-20 12:00:00.0 UTC";

    /**
     * Builds one Empenho element. A null codigo leaves out codigoDespesa, and a null retencao
     * leaves out receitaExtraOrcamentaria. Because valor is a double, 3000 is written as "3000.0".
     */
    private static String empenho(int ficha, int fornecedor, String codigo, double valor, String retencao) {
        return "<Empenho><fichaDespesa>" + ficha + "</fichaDespesa><fornecedor>" + fornecedor + "</fornecedor><modalidade>1</modalidade>"
                + (codigo == null ? "" : "<codigoDespesa>" + codigo + "</codigoDespesa>")
                + "<aplicacao>07110000</aplicacao><tipoEmpenho>ORDINARIO</tipoEmpenho><documento>FOLHA 03/2026</documento>"
                + "<descricao>FOLHA DE PAGAMENTO</descricao><valorEmpenho>" + valor + "</valorEmpenho><data>" + DATA + "</data>"
                + "<dataLiquidacao>" + DATA + "</dataLiquidacao><previsaoPagamento>" + DATA + "</previsaoPagamento>"
                + (retencao == null ? "" : "<receitaExtraOrcamentaria>" + retencao + "</receitaExtraOrcamentaria>") + "</Empenho>";
    }

    /**
     * getDeclaredMethod finds only a no-argument method declared on the object's own runtime
     * class, and setAccessible lets a private one be called. Anything the method throws reaches
     * the test wrapped in an InvocationTargetException.
     */
    private static void chamar(Object o, String nome) throws Exception {
        Method m = o.getClass().getDeclaredMethod(nome);
        m.setAccessible(true);
        m.invoke(o);
    }

    private int contar(Acesso acesso, String sql) {
        return acesso.getPrimeiroValorInt(acesso.getEddyConexao(), sql);
    }

    /** The payroll file becomes empenhos, liquidations, retentions and the extra empenho; the file is marked and the import removed again by it. */
    @Test
    public void folhaDoArquivoXml() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // Retentions and liquidations are deleted before the empenhos they point to, so a rerun
        // starts without the rows left by an earlier run.
        Banco.executar("DELETE FROM CONTABIL_RETENCAO WHERE ID_EXTRA = 7001", "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_REGEMPENHO IN"
                + " (SELECT ID_REGEMPENHO FROM CONTABIL_EMPENHO WHERE ID_FICHA IN (7001, 7002) OR ID_EXTRA = 7001)",
                "DELETE FROM CONTABIL_EMPENHO WHERE ID_FICHA IN (7001, 7002) OR ID_EXTRA = 7001");
        // The payroll has two budget empenhos of 3000 and 1500 on fichas 7001 and 7002, both for
        // supplier 7001 with the same expense code. The first carries a 330 retention of type E.
        // The file also has one extra-budget empenho of 330 for supplier 7002 with no expense
        // code.
        String xml = "<FolhaPagamento><despesaOrcamentaria>"
                + empenho(7001, 7001, "33903000199", 3000, "<Retencao><ficha>7001</ficha><valorEmpenho>330.0</valorEmpenho><tipo>E</tipo></Retencao>")
                + empenho(7002, 7001, "33903000199", 1500, null)
                + "</despesaOrcamentaria><despesaExtraOrcamentaria>" + empenho(7001, 7002, null, 330, null)
                + "</despesaExtraOrcamentaria></FolhaPagamento>";
        File f = File.createTempFile("folha", ".xml");
        FileOutputStream out = new FileOutputStream(f);
        out.write(xml.getBytes("UTF-8"));
        out.close();

        DlgImportarFolhaXml tela = new DlgImportarFolhaXml(acesso);
        // The path reaches the dialog through its private txtCaminho field, so no file chooser is
        // opened.
        Field caminho = DlgImportarFolhaXml.class.getDeclaredField("txtCaminho");
        caminho.setAccessible(true);
        ((JTextField) caminho.get(tela)).setText(f.getPath());
        chamar(tela, "importar");
        // The captured dialog messages are passed as the failure text, so a failed import shows
        // what the dialog reported.
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Folha de pagamento importada com sucesso!"));
        // Both budget empenhos must be liquidated in full on subelement 7006: 3000 + 1500 = 4500.
        assertEquals(4500, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(L.VALOR) FROM CONTABIL_EMPENHO E INNER JOIN CONTABIL_LIQUIDACAO L"
                + " ON L.ID_REGEMPENHO = E.ID_REGEMPENHO WHERE E.TIPO_DESPESA = 'EMO' AND E.ORIGEM = 'FOLHA' AND E.ID_FICHA IN (7001, 7002) AND E.ID_SUBELEMENTO = 7006"), 0.001);
        assertEquals(1, contar(acesso, "SELECT COUNT(*) FROM CONTABIL_RETENCAO R INNER JOIN CONTABIL_EMPENHO E ON E.ID_REGEMPENHO = R.ID_REGEMPENHO"
                + " WHERE R.ID_EXTRA = 7001 AND R.VALOR = 330 AND R.TIPO_FICHA = 'E' AND E.ID_FICHA = 7001"));
        // The extra-budget entry must become one EME empenho on extra 7001 for supplier 7002 with
        // value 330.
        assertEquals(1, contar(acesso, "SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE TIPO_DESPESA = 'EME' AND ID_EXTRA = 7001 AND ID_FORNECEDOR = 7002 AND VALOR = 330"));
        // The import writes an importado marker back into the source file, so the file itself is
        // read back here.
        String marcado = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        assertTrue(marcado.contains("<importado>S</importado>"));

        chamar(tela, "remover");
        assertEquals(0, contar(acesso, "SELECT COUNT(*) FROM CONTABIL_EMPENHO WHERE ORIGEM = 'FOLHA' AND (ID_FICHA IN (7001, 7002) OR ID_EXTRA = 7001)"));
        // The temporary file is deleted only if every assertion above passed.
        f.delete();
    }
}
