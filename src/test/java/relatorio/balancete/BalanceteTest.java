/*
 * Runs each monthly balancete report over the shared DadosAnexos rows for March 2026. Each test
 * checks the text the report's viewer shows, using DadosAnexos.textoVisualizado and tem. preparar
 * fills the data and starts dialog capture before each test, and semFalha then requires that no
 * dialog message was recorded. Tests that add rows of their own delete them in a finally block,
 * because DadosAnexos fills its data only once and would not restore it.
 */
package relatorio.balancete;

import static relatorio.balanco.DadosAnexos.ORGAO;
import static relatorio.balanco.DadosAnexos.tem;
import static relatorio.balanco.DadosAnexos.textoVisualizado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import componente.Acesso;

import relatorio.balancete.mcasp.RptBalancoFinanceiroMCASP;
import relatorio.balancete.orcamentario.RptBalanceteAnexoI;
import relatorio.balancete.orcamentario.RptBalanceteAnexoVII;
import relatorio.balanco.DadosAnexos;
import relatorio.balanco.RptBalancoFinanceiroMensalPCASP;
import teste.Banco;
import teste.Dialogos;

/**
 * The monthly balancetes of March 2026 for órgão 090000 (the data of DadosAnexos), filled through
 * each class's own exibirRelatorio() and read back from its viewer.
 */
public class BalanceteTest {

    private Acesso acesso;

    /**
     * DadosAnexos.preparar returns at once after its first full run, so calling it before every
     * test costs little. Dialogos.iniciar runs before each report so that semFalha can check the
     * dialogs raised during the test.
     */
    @Before
    public void preparar() throws Exception {
        DadosAnexos.preparar();
        acesso = Banco.acesso();
        Dialogos.iniciar();
    }

    /**
     * Any recorded dialog message fails the test, even when all of its text assertions passed.
     */
    @After
    public void semFalha() throws Exception {
        Banco.acesso();
        assertEquals(Collections.emptyList(), Dialogos.mensagens());
    }

    @Test
    public void despesaPorElemento() throws Exception {
        new RptBalanceteElemento(acesso, true, 3, "2026", "MARÇO", ORGAO).exibirRelatorio();
        // Figures are written as the viewer shows them, with comma thousands and dot decimals, but
        // tem strips both marks. The values match ficha 9001's dotação of 5000, the liquidação of
        // 1000 and the payment of 900 in DadosAnexos.
        tem(textoVisualizado(), "REFERÊNCIA: MARÇO/2026", "5,000.00", "1,000.00", "900.00");
    }

    @Test
    public void despesaPorGrupo() throws Exception {
        new RptBalanceteGrupo(null, acesso, true, 3, "2026", "MARÇO", ORGAO).exibirRelatorio();
        tem(textoVisualizado(), "BALANCETE DA DESPESA POR GRUPO", "5,000.00", "3,000.00", "800.00");
    }

    @Test
    public void despesaPorGrupoDeUmaFuncao() throws Exception {
        new RptBalanceteGrupoFuncao(null, acesso, true, 3, "ADMINISTRACAO", "MARÇO", ORGAO, "04").exibirRelatorio();
        tem(textoVisualizado(), "FUNÇÃO: ADMINISTRACAO", "5,000.00", "800.00");
    }

    @Test
    public void despesaPorSubelemento() throws Exception {
        new RptBalanceteSubElemento(null, acesso, true, 3, "2026", "MARÇO", ORGAO).exibirRelatorio();
        tem(textoVisualizado(), "BALANCETE DA DESPESA POR SUBELEMENTO", "1,000.00", "900.00", "800.00");
    }

    @Test
    public void despesaPorUnidade() throws Exception {
        new RptBalanceteSubUnidade(null, acesso, true, 3, "2026", "MARÇO", ORGAO).exibirRelatorio();
        tem(textoVisualizado(), "SECRETARIA DE ANEXOS", "1,000.00", "800.00");
        // Global.Orgao.id is set to the test órgão before RptBalanceteSubUA runs. That report
        // takes the quoted órgão and an extra true flag.
        contabil.Global.Orgao.id = "090000";
        new RptBalanceteSubUA(null, acesso, true, 3, "2026", "MARÇO", "'090000'", true).exibirRelatorio();
        // FUNDO DE ANEXOS is unit 090000, the parent of SECRETARIA DE ANEXOS, so the same 1,000.00
        // and 800.00 are expected.
        tem(textoVisualizado(), "FUNDO DE ANEXOS", "1,000.00", "800.00");
    }

    @Test
    public void extraOrcamentario() throws Exception {
        new RptBalanceteExtraSintetico(null, acesso, true, 3, "2026", "MARÇO", ORGAO).exibirRelatorio();
        // 80.00 and 70.00 are the VL_ANTERIOR values of the two extra fichas on regplano 9127. In
        // 2026 that is base 9100 + 27, account 218810100.
        tem(textoVisualizado(), "218.81.01.00", "80.00", "70.00");
    }

    @Test
    public void dividas() throws Exception {
        new RptBalanceteDividaFundada(null, acesso, true, 3, ORGAO).exibirRelatorio();
        // 600.00 is the month-0 credit of financing account 222110100, regplano 9135.
        tem(textoVisualizado(), "DÍVIDA FUNDADA", "222110100", "600.00");
        new RptBalanceteDividaFlutuante(null, acesso, true, 3, ORGAO).exibirRelatorio();
        // 60.00 is the extra ficha on regplano 9109 (211110100), and 345.00 is the restos empenho
        // 9004.
        tem(textoVisualizado(), "DÍVIDA FLUTUANTE", "211.11.01.00", "60.00", "345.00");
    }

    @Test
    public void dividaFlutuanteContaCadaPagamentoUmaVez() throws Exception {
        // restos a pagar 9004 liquidado em duas partes (100 + 200) e pago uma vez (37) em março
        try {
            // Both liquidações belong to empenho 9004 and use the same payment of 37. The expected
            // 37.00 and 263.00 (100 + 200 - 37) hold only if that payment is counted once.
            Banco.executar(
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ID_APLICACAO) VALUES (9901, 9004, '2026-02-10', 100, 9109)",
                "INSERT INTO CONTABIL_LIQUIDACAO (ID_LIQUIDACAO, ID_REGEMPENHO, DATA, VALOR, ID_APLICACAO) VALUES (9902, 9004, '2026-02-11', 200, 9109)",
                "INSERT INTO CONTABIL_PAGAMENTO (ID_PAGTO, ID_REGEMPENHO, ID_ORGAO, ID_EXERCICIO, DATA, VALOR) VALUES (9901, 9004, '090000', 2026, '2026-03-05', 37)");
            new RptBalanceteDividaFlutuante(null, acesso, true, 3, ORGAO).exibirRelatorio();
            tem(textoVisualizado(), "DÍVIDA FLUTUANTE", "37.00", "263.00");
        } finally {
            // The cleanup runs even when the assertion fails, because preparar will not rebuild
            // the shared rows.
            Banco.executar("DELETE FROM CONTABIL_PAGAMENTO WHERE ID_PAGTO = 9901",
                "DELETE FROM CONTABIL_LIQUIDACAO WHERE ID_LIQUIDACAO IN (9901, 9902)");
        }
    }

    @Test
    public void patrimonialDoMes() throws Exception {
        new RptBalanceteXIV(acesso, true, 3, ORGAO, 1).exibirRelatorio();
        tem(textoVisualizado(), "REFERÊNCIA - MARÇO", "400.00");
    }

    @Test
    public void patrimonialContaOsBensMoveisUmaVez() throws Exception {
        // bens móveis (113.14) entram na linha 23 e não de novo nos demais bens da linha 28
        try {
            // Regplano 9292 lies in the 9000-9999 range that DadosAnexos deletes, and it gets a
            // debit of 41 in month 3.
            Banco.executar(
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_EXERCICIO, ID_PLANO, NOME) VALUES (9292, 2026, '113140100', 'BENS MOVEIS DE TESTE')",
                "INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES (2026, '090000', 9292, 3, 41, 0)");
            new RptBalanceteXIV(acesso, true, 3, ORGAO, 1).exibirRelatorio();
            String t = textoVisualizado();
            tem(t, "41.00");
            // The (?m)^28 pattern needs a text line that starts with 28 followed by 0.00. This
            // only works because pdftotext -layout keeps each report line on one text line.
            assertTrue(t, Pattern.compile("(?m)^28\\s+0\\.00").matcher(t).find());
            // Passivo 400 + 600 menos o ativo de 41: a diferença da linha 37 soma todas as seções.
            assertTrue(t, Pattern.compile("(?m)^37\\s+959\\.00").matcher(t).find());
        } finally {
            Banco.executar("DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 9292",
                "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO = 9292");
        }
    }

    @Test
    public void financeiroDoMes() throws Exception {
        new RptBalancoFinanceiroMensalPCASP(acesso, true, 3, ORGAO).exibirRelatorio();
        String t = textoVisualizado();
        tem(t, "BALANCETE FINANCEIRO MENSAL", "MARÇO", "250.00");
        // Sem contas do RPPS nos dados, a linha 42 delas fica zerada no início e no fim.
        assertTrue(t, Pattern.compile("(?m)^42[ \\t]+0[.,]00[ \\t]+0[.,]00[ \\t]*$").matcher(t).find());
        // The MCASP version of the same balance must show the same 250.00 transfer.
        new RptBalancoFinanceiroMCASP(acesso, true, 3, ORGAO).exibirRelatorio();
        tem(textoVisualizado(), "ANEXO 13 - BALANCETE FINANCEIRO", "250.00");
    }

    @Test
    public void anexosDoPeriodo() throws Exception {
        // The period is passed as dd/MM/yyyy strings, and the heading repeats it in that form.
        new RptBalanceteAnexoI(null, acesso, ORGAO, true, "01/03/2026", "31/03/2026").exibirRelatorio();
        // 1,400.00 is 1500 arrecadado less 100. The 400.00 déficit matches 1,800 empenhado (1200 -
        // 200 + 800) less that 1,400.
        tem(textoVisualizado(), "PERÍODO: 01/03/2026 À 31/03/2026", "1,400.00", "DÉFICT NO EXERC", "400.00");
        new RptBalanceteAnexoVII(null, acesso, ORGAO, true, "01/03/2026", "31/03/2026").exibirRelatorio();
        tem(textoVisualizado(), "MANUTENCAO DA", "1,000.00", "800.00");
    }
}
