/*
 * Tests the dialog that imports accounting variations from XML. One helper writes a temporary file
 * of Variacao elements inside a Variacoes root. Another builds the dialog, puts the file path in
 * its private txtCaminho field and invokes its private carregar method by reflection. Each test
 * then invokes the private importar method and checks the messages captured by Dialogos and the
 * rows left in CONTABIL_VARIACAO. Dialogos.iniciar runs before each import so that a message from
 * an earlier import cannot satisfy a later assertion.
 */
package contabil.variacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import componente.Acesso;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JTextField;

import org.junit.Test;

import teste.Banco;
import teste.DadosCadastro;
import teste.Dialogos;

public class DlgImportarVariacaoXmlTest {

    /**
     * Finds a no-argument method declared on the object's own class, so an inherited method would
     * not be found; setAccessible lets the dialog's private methods be called.
     */
    private static void chamar(Object o, String nome) throws Exception {
        Method m = o.getClass().getDeclaredMethod(nome);
        m.setAccessible(true);
        m.invoke(o);
    }

    /**
     * Each argument is placed verbatim as the body of one Variacao element, so callers pass
     * ready-made child tags with no escaping. The file is written as UTF-8 so accented history
     * text keeps its bytes, and the caller deletes it.
     */
    private static File arquivo(String... variacoes) throws Exception {
        StringBuilder xml = new StringBuilder("<Variacoes>\n");
        for (String v : variacoes) {
            xml.append("  <Variacao>").append(v).append("</Variacao>\n");
        }
        File f = File.createTempFile("variacoes", ".xml");
        FileOutputStream out = new FileOutputStream(f);
        out.write(xml.append("</Variacoes>\n").toString().getBytes("UTF-8"));
        out.close();
        return f;
    }

    /**
     * The path is set before carregar is invoked, and the dialog is returned so the caller can
     * invoke importar on it.
     */
    private static DlgImportarVariacaoXml carregar(Acesso acesso, File f) throws Exception {
        DlgImportarVariacaoXml tela = new DlgImportarVariacaoXml(acesso);
        Field caminho = DlgImportarVariacaoXml.class.getDeclaredField("txtCaminho");
        caminho.setAccessible(true);
        ((JTextField) caminho.get(tela)).setText(f.getPath());
        chamar(tela, "carregar");
        return tela;
    }

    /** The variations of the file are written for the session's organ and exercise; a file with an unknown ficha, a non-numeric supplier or without the reference date its event requires is refused. */
    @Test
    public void variacoesDoArquivo() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        DadosCadastro.base();
        // Flags left null, as the opening of the exercise leaves REQUER_REFERENCIA2, count as not required.
        Banco.executar("DELETE FROM CONTABIL_VARIACAO WHERE ID_FICHA IN (7071, 7076, 7079)", "DELETE FROM CONTABIL_EVENTO WHERE ID_EVENTO IN (7071, 7076)",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_FICHA, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO, REQUER_FORNECEDOR, REQUER_REFERENCIA)"
                + " VALUES (7071, 'VAR', 7071, 2026, 7102, 'DEPRECIAÇÃO', 'S', 'N', 'N')",
                "INSERT INTO CONTABIL_EVENTO (ID_EVENTO, TIPO_EVENTO, ID_FICHA, ID_EXERCICIO, ID_REGPLANO, NOME, ATIVO, REQUER_REFERENCIA)"
                + " VALUES (7076, 'VAR', 7076, 2026, 7102, 'AMORTIZAÇÃO', 'S', 'S')");
        // Ficha 7079 has no event inserted above, so this file must be refused.
        File ruim = arquivo("<Data>2026-03-10</Data><IdFicha>7079</IdFicha><Valor>10.0</Valor><Historico>FICHA INEXISTENTE</Historico>");
        chamar(carregar(acesso, ruim), "importar");
        assertTrue(Dialogos.mensagens().contains("Arquivo possui Inconsistência!"));
        Dialogos.iniciar();
        // Ficha 7071 is valid, so the refusal here can only come from the non-numeric
        // IdFornecedor.
        File semFornecedor = arquivo("<Data>2026-03-10</Data><IdFicha>7071</IdFicha><Valor>10.0</Valor><Historico>FORNECEDOR INVÁLIDO</Historico>"
                + "<IdFornecedor>ABC</IdFornecedor>");
        chamar(carregar(acesso, semFornecedor), "importar");
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Arquivo possui Inconsistência!"));
        semFornecedor.delete();
        Dialogos.iniciar();
        // Event 7076 has REQUER_REFERENCIA 'S', and this element carries no reference date.
        File semReferencia = arquivo("<Data>2026-03-10</Data><IdFicha>7076</IdFicha><Valor>10.0</Valor><Historico>SEM DATA DE REFERÊNCIA</Historico>");
        chamar(carregar(acesso, semReferencia), "importar");
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().contains("Arquivo possui Inconsistência!"));
        semReferencia.delete();

        // Two valid records on ficha 7071 total 250.75 + 49.25 = 300. The first carries a supplier
        // and a number, and the second gives an IdPlano.
        File f = arquivo("<Data>2026-03-10</Data><IdFicha>7071</IdFicha><Valor>250.75</Valor><Historico>DEPRECIAÇÃO DE MÁQUINAS</Historico>"
                + "<IdFornecedor>7001</IdFornecedor><Numero>001/2026</Numero>",
                "<Data>2026-03-11</Data><IdFicha>7071</IdFicha><Valor>49.25</Valor><Historico>DEPRECIAÇÃO DE EQUIPAMENTOS</Historico>"
                + "<IdPlano>111110100</IdPlano>");
        chamar(carregar(acesso, f), "importar");
        assertTrue(Dialogos.mensagens().contains("Importado com sucesso!"));
        // Filtering by organ 020000, exercise 2026 and month 3 checks that the rows took the
        // session's organ and exercise and the dates from the file.
        assertEquals(300, acesso.getPrimeiroValorDbl(acesso.getEddyConexao(), "SELECT SUM(VALOR) FROM CONTABIL_VARIACAO WHERE ID_FICHA = 7071"
                + " AND ID_ORGAO = '020000' AND ID_EXERCICIO = 2026 AND EXTRACT(MONTH FROM DATA) = 3"), 0.001);
        // The record with IdPlano is expected under ID_REGPLANO 7101 rather than the event's 7102.
        assertEquals(1, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(),
                "SELECT COUNT(*) FROM CONTABIL_VARIACAO WHERE ID_FICHA = 7071 AND ID_REGPLANO = 7101 AND VALOR = 49.25"));
        assertEquals(1, (int) acesso.getPrimeiroValorInt(acesso.getEddyConexao(),
                "SELECT COUNT(*) FROM CONTABIL_VARIACAO WHERE ID_FICHA = 7071 AND NUMERO = '001/2026' AND VALOR = 250.75"));
        ruim.delete();
        f.delete();
    }

    /** A variation without ficha is an inconsistency, not an import. */
    @Test
    public void variacaoSemFichaNaoImporta() throws Exception {
        Acesso acesso = Banco.acesso();
        Dialogos.iniciar();
        // The record has no IdFicha element at all.
        File f = arquivo("<Data>2026-03-12</Data><Valor>10.0</Valor><Historico>SEM FICHA</Historico>");
        chamar(carregar(acesso, f), "importar");
        assertTrue(Dialogos.mensagens().contains("Arquivo possui Inconsistência!"));
        f.delete();
    }
}
