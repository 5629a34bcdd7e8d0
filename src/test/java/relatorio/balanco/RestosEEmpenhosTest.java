/*
 * Runs, as current órgão 090000 over the DadosAnexos data, the restos a pagar inscritos and Anexo
 * 23 F reports, which take no órgão argument. It also runs the MCASP financial balance for a
 * quoted Legislativo code. Each report's viewer text is read back and checked. preparar sets
 * Global.Orgao.id before every test, and restaurar fails the test if any dialog message was
 * recorded.
 */
package relatorio.balanco;

import static org.junit.Assert.assertEquals;
import static relatorio.balanco.DadosAnexos.tem;
import static relatorio.balanco.DadosAnexos.textoVisualizado;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import componente.Acesso;

import contabil.Global;

import relatorio.balancete.mcasp.RptBalancoFinanceiroMCASP;
import teste.Banco;
import teste.Dialogos;

/**
 * The reports of the current órgão that the Relatório menu opens directly (restos a pagar
 * inscritos, Anexo 23 F), run as órgão 090000, and the poder of a report asked for the quoted
 * Legislativo code.
 */
public class RestosEEmpenhosTest {

    private Acesso acesso;

    @Before
    public void preparar() throws Exception {
        DadosAnexos.preparar();
        acesso = Banco.acesso();
        // These report constructors take no órgão argument, so the current órgão is set here
        // before each test.
        Global.Orgao.id = "090000";
        Dialogos.iniciar();
    }

    @After
    public void restaurar() throws Exception {
        Banco.acesso();
        assertEquals(Collections.emptyList(), Dialogos.mensagens());
    }

    @Test
    public void restosInscritos() throws Exception {
        // 345.00 is empenho 9004 on element 3190110100. With the last flag true, the same report
        // shows the SINTÉTICO heading.
        new RptRestoInscrito(acesso, true, false).exibirRelatorio();
        tem(textoVisualizado(), "RESTOS A PAGAR INSCRITOS", "DE ANEXOS", "3190110100", "345.00");
        new RptRestoInscrito(acesso, true, true).exibirRelatorio();
        tem(textoVisualizado(), "SINTÉTICO", "EXERCÍCIO: 2026", "345.00");
    }

    @Test
    public void empenhosDoPeriodo() throws Exception {
        // 1,200.00 and 800.00 are the two March empenhos that have a fornecedor.
        new RptAnexoXXIIIF(null, acesso, true, "01/03/2026", "31/03/2026", true, false, "", false).exibirRelatorio();
        tem(textoVisualizado(), "01/03/2026 À 31/03/2026", "FORNECEDOR DE", "1,200.00", "800.00");
        new RptAnexoXXIIIF(null, acesso, true, "01/03/2026", "31/03/2026", false, false, "", true).exibirRelatorio();
        // 1,000.00 is empenho 9001 net of its 200 annulment, and 1,800.00 adds the 800 of empenho
        // 9003.
        tem(textoVisualizado(), "EMPENHOS POR FORNECEDOR", "10/03/2026", "1,000.00", "1,800.00");
        new RptAnexoXXIIIF(null, acesso, true, "01/03/2026", "31/03/2026", true, true, "", false).exibirRelatorio();
        // With the sixth argument true, the March figure expected is the 900 payment.
        tem(textoVisualizado(), "FORNECEDOR DE", "900.00");
    }

    @Test
    public void empenhosPorFornecedorSoComPagamentosDoPeriodoEEmpenhoSemModalidade() throws Exception {
        // An April payment of 100 on March empenho 9001 separates the two periods: March must show
        // only the 900 and April only the 100.
        Banco.executar("INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DATA, VALOR) VALUES (9050, 9001, '090000', 2026, '2026-04-02', 100)");
        Global.Orgao.id = "090000";
        try {
            new RptAnexoXXIIIF(null, acesso, true, "01/03/2026", "31/03/2026", false, true, "", true).exibirRelatorio();
            // Só o pagamento de março entra; a despesa sai com a máscara do elemento.
            tem(textoVisualizado(), "3.1.90.11.01.00", "900.00");
            // In April the same payment, of a March empenho, is listed and summed.
            new RptAnexoXXIIIF(null, acesso, true, "01/04/2026", "30/04/2026", true, true, "", false).exibirRelatorio();
            tem(textoVisualizado(), "FORNECEDOR DE", "100.00");
            new RptAnexoXXIIIF(null, acesso, true, "01/04/2026", "30/04/2026", false, true, "", true).exibirRelatorio();
            tem(textoVisualizado(), "3.1.90.11.01.00", "100.00");
            // Both rows of empenho 9001 lose their modalidade here. The finally block puts back 5,
            // the value DadosAnexos gave them.
            Banco.executar("UPDATE CONTABIL_EMPENHO SET ID_MODALIDADE = NULL WHERE ID_REGEMPENHO IN (9001, 9002)");
            Global.Orgao.id = "090000";
            new RptAnexoXXIIIF(null, acesso, true, "01/03/2026", "31/03/2026", false, false, "", true).exibirRelatorio();
            // O empenho sem modalidade também é somado.
            tem(textoVisualizado(), "1,000.00", "1,800.00");
        } finally {
            // Restored even on failure, because preparar will not rebuild the shared rows.
            Banco.executar("DELETE FROM CONTABIL_PAGAMENTO WHERE ID_PAGTO = 9050",
                    "UPDATE CONTABIL_EMPENHO SET ID_MODALIDADE = 5 WHERE ID_REGEMPENHO IN (9001, 9002)");
        }
    }

    @Test
    public void poderLegislativoComOrgaoEntreAspas() throws Exception {
        // The Legislativo code is passed with its quotes, and the heading must still name the
        // Legislativo.
        new RptBalancoFinanceiroMCASP(acesso, true, 3, "'010000'").exibirRelatorio();
        tem(textoVisualizado(), "Legislativo");
    }
}
