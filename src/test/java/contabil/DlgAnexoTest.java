/*
 * Opens DlgAnexo for each annex code on the figures that DadosAnexos.preparar loads, mostly for
 * exercise 2026, and checks the text captured from the report viewer. The helper anexo sets
 * Global.exercicio, builds the dialog with Global.gAcesso, checks only the 09.00.00 órgão, sets
 * the first combo to the month index and the named option buttons, clicks F7 - Visualizar, asserts
 * that no message was raised, and returns DadosAnexos.textoVisualizado(). achar finds those
 * controls by walking the content pane. Several tests add or change rows through Banco.executar
 * and undo them in a finally block, and Banco.acesso runs after every test.
 */
package contabil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import relatorio.balanco.DadosAnexos;
import teste.Banco;
import teste.Dialogos;

/**
 * Each annex code of DlgAnexo, as the menu opens it: órgão 09.00.00 checked, the month and option
 * picked, "F7 - Visualizar" clicked, and the report read back from its viewer (DadosAnexos holds
 * the figures).
 */
public class DlgAnexoTest {

    /**
     * Runs before each test: DadosAnexos.preparar loads the annex figures and Dialogos.iniciar
     * comes before the message checks in anexo.
     */
    @Before
    public void preparar() throws Exception {
        DadosAnexos.preparar();
        Dialogos.iniciar();
    }

    @After
    public void restaurar() throws Exception {
        // Runs after every test, including those that change Global.exercicio or the data.
        Banco.acesso();
    }

    /**
     * Depth-first search of the component tree, returning the first component of type tipo whose
     * text equals texto; a null texto matches any component of that type, and the text is read
     * through an AbstractButton cast, so a non-null texto needs a button type. Returns null when
     * nothing matches, and the callers then fail on the cast or the call.
     */
    static Component achar(Container c, Class<?> tipo, String texto) {
        for (Component f : c.getComponents()) {
            if (tipo.isInstance(f) && (texto == null || texto.equals(((AbstractButton) f).getText()))) {
                return f;
            }
            if (f instanceof Container) {
                Component r = achar((Container) f, tipo, texto);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Runs the code for exercise ano with the month index (-1: left alone) and the options clicked. */
    static String anexo(int ano, String codigo, int mes, String... opcoes) throws Exception {
        // Global.exercicio is shared state read by the dialog; the three-argument overload resets
        // it to 2026 on every call, so a 2012 run does not leak into later runs.
        Global.exercicio = ano;
        DlgAnexo dlg = new DlgAnexo(Global.gAcesso, codigo);
        // Checks the 09.00.00 órgão and unchecks all other entries, whatever was selected by
        // default.
        for (int i = 0; i < dlg.model.getSize(); i++) {
            DlgAnexo.CheckableItem item = (DlgAnexo.CheckableItem) dlg.model.getElementAt(i);
            item.setSelected(item.toString().startsWith("09.00.00"));
        }
        // The index goes to the first JComboBox in the dialog; the tests use 0 for the opening
        // balances, 3 for March and 13 for the annual view.
        if (mes >= 0) {
            ((JComboBox) achar(dlg.getContentPane(), JComboBox.class, null)).setSelectedIndex(mes);
        }
        // Each option is found by its exact button label; setSelected changes the button's state
        // without firing its action listeners.
        for (String opcao : opcoes) {
            ((AbstractButton) achar(dlg.getContentPane(), AbstractButton.class, opcao)).setSelected(true);
        }
        ((AbstractButton) achar(dlg.getContentPane(), AbstractButton.class, "F7 - Visualizar")).doClick();
        // Any message means the annex did not run as expected, so the test fails and prints the
        // messages.
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().isEmpty());
        return DadosAnexos.textoVisualizado();
    }

    static String anexo(String codigo, int mes, String... opcoes) throws Exception {
        return anexo(2026, codigo, mes, opcoes);
    }

    static void tem(String texto, String... partes) {
        DadosAnexos.tem(texto, partes);
    }

    @Test
    public void orgaoAtualJaVemMarcado() throws Exception {
        // With the current órgão 090000, every entry starting with 09.00.00, and only those, must
        // come up already selected.
        Global.Orgao.id = "090000";
        DlgAnexo dlg = new DlgAnexo(Global.gAcesso, "A1");
        for (int i = 0; i < dlg.model.getSize(); i++) {
            DlgAnexo.CheckableItem item = (DlgAnexo.CheckableItem) dlg.model.getElementAt(i);
            assertEquals(item.toString(), item.toString().startsWith("09.00.00"), item.isSelected());
        }
        dlg.dispose();
    }

    @Test
    public void a1ReceitaEDespesaPorCategoria() throws Exception {
        // A1 groups the 2026 revenue and expense of órgão 09.00.00 by economic category.
        tem(anexo("A1", -1), "RECEITAS CORRENTES", "1,400.00", "DESPESAS CORRENTES", "1,000.00", "800.00", "400.00");
    }

    @Test
    public void a2Receita() throws Exception {
        tem(anexo("A2_R", -1), "1112020101 - IPTU DE TESTE", "1100000000 - RECEITA TRIBUTARIA", "1,400.00");
    }

    @Test
    public void a2DespesaPorUnidade() throws Exception {
        tem(anexo("A2_D", -1), "090100 - SECRETARIA DE ANEXOS", "3190110100", "1,000.00", "4490520100", "800.00", "1,800.00");
    }

    @Test
    public void a2DespesaConsolidada() throws Exception {
        tem(anexo("A2_DC", -1), "CONSOLIDADO", "3190110100", "1,800.00");
    }

    @Test
    public void a4Repasses() throws Exception {
        tem(anexo("A4", -1), "090000 - FUNDO DE TESTE DOS ANEXOS", "DOC9001", "250.00");
    }

    @Test
    public void a42ResumoDosRepasses() throws Exception {
        tem(anexo("A42", -1), "020000 - PREFEITURA MUNICIPAL", "-250.00");
    }

    @Test
    public void a6ProgramaDeTrabalho() throws Exception {
        tem(anexo("A6", -1), "1001 - CONSTRUCAO", "2001 - MANUTENCAO", "800.00", "1,000.00", "1,800.00");
    }

    @Test
    public void a7FuncaoESubfuncao() throws Exception {
        String t = anexo("A7", -1);
        tem(t, "ADMINISTRACAO", "MANUTENCAO DA", "1,000.00", "800.00");
        // Os cabeçalhos dos grupos trazem o código da função e da subfunção.
        assertTrue(t, Pattern.compile("(?m)^04\\s+ADMINISTRACAO$").matcher(t).find() && Pattern.compile("(?m)^122\\s+ADMINISTRACAO GERAL$").matcher(t).find());
    }

    @Test
    public void a8VinculoDosRecursos() throws Exception {
        tem(anexo("A8", -1), "9001 - GESTAO DOS", "Recursos ordinários", "1,000.00", "800.00", "1,800.00");
    }

    @Test
    public void a9OrgaosEFuncoes() throws Exception {
        tem(anexo("A9", -1), "04 - ADMINISTRACAO", "1,800.00");
    }

    @Test
    public void a10ReceitaOrcadaEArrecadada() throws Exception {
        tem(anexo("A10", -1), "1112020101", "2,000.00", "1,400.00", "600.00");
    }

    @Test
    public void a11DespesaAutorizadaERealizada() throws Exception {
        tem(anexo("A11", -1), "5,500.00", "4,500.00", "3,000.00", "2,200.00", "6,700.00");
    }

    @Test
    public void a12BalancoOrcamentario() throws Exception {
        // Month index 13 is the annual balance; the second run adds the Acumulado Detalhado
        // option, and the third uses the 2012 layout.
        tem(anexo("A12", 13), "BALANÇO ORÇAMENTÁRIO", "1100000000 - RECEITA", "2,000.00", "1,500.00", "-500.00", "5,000.00", "1,200.00", "900.00");
        tem(anexo("A12", -1, "Acumulado Detalhado"), "BALANÇO ORÇAMENTÁRIO DETALHADO", "1112020101 - IPTU DE TESTE", "1,500.00",
                "3190110100 - VENCIMENTOS", "5,500.00");
        tem(anexo(2012, "A12", -1), "ANEXO 12 - BALANÇO ORÇAMENTÁRIO", "2012", "SUPERÁVIT");
    }

    @Test
    public void a12RestosNaoProcessadosEProcessados() throws Exception {
        tem(anexo("A12_1", -1), "ANEXO 12.1", "09.00.00 - FUNDO DE TESTE", "DEZEMBRO");
        tem(anexo("A12_2", -1), "ANEXO 12.2", "09.00.00 - FUNDO DE TESTE", "DEZEMBRO");
    }

    @Test
    public void a13BalancoFinanceiro() throws Exception {
        tem(anexo("A13", -1), "ANEXO 13 - BALANÇO FINANCEIRO", "1,400.00", "1,800.00");
    }

    @Test
    public void a13DespesaDasFuncoes05_07E21() throws Exception {
        // The finally block puts the function of record 9001 back to 04, the value the other tests
        // expect.
        try {
            for (String funcao : new String[] {"05", "07", "21"}) {
                Banco.executar("UPDATE CONTABIL_FUNCAO SET ID_FUNCAO = '" + funcao + "' WHERE ID_REGFUNCAO = 9001");
                String t = anexo("A13", -1);
                // A despesa da função nn sai na linha nn + 10.
                int linha = Integer.parseInt(funcao) + 10;
                assertTrue(t, Pattern.compile("(?m)^" + linha + "[ \\t]+(0[.,]00[ \\t]+)?1[.,]800[.,]00[ \\t]*$").matcher(t).find());
            }
        } finally {
            Banco.executar("UPDATE CONTABIL_FUNCAO SET ID_FUNCAO = '04' WHERE ID_REGFUNCAO = 9001");
        }
    }

    @Test
    public void a13AContasAReceberEAPagar() throws Exception {
        tem(anexo("A13A", -1), "ANEXO 13 A", "112000000", "CREDITOS A CURTO");
        tem(anexo("A13_A", -1), "ANEXO 13 A", "112000000");
    }

    @Test
    public void a13BalancoFinanceiroPorExercicio() throws Exception {
        // Exercise 2012 selects the older layout of the same code; month 13 gives the annual view.
        tem(anexo(2012, "A13_4320", -1), "ANEXO 13 - BALANÇO FINANCEIRO", "2012");
        String anual = anexo("A13_4320", 13);
        tem(anual, "ANEXO 13 - BALANÇO FINANCEIRO", "ANUAL", "250.00");
        // Sem contas do RPPS nos dados, a linha 42 delas fica zerada no início e no fim.
        assertTrue(anual, Pattern.compile("(?m)^42[ \\t]+0[.,]00[ \\t]+0[.,]00[ \\t]*$").matcher(anual).find());
        String t = anexo("A13_4320", -1, "Acumulado Detalhado");
        tem(t, "BALANÇO FINANCEIRO DETALHADO", "250.00");
        // Sem contas do RPPS nos dados, o grupo delas no fim do exercício não aparece.
        assertFalse(t, t.contains("RPPS - MES 14"));
    }

    @Test
    public void a13DetalhadoComOSaldoDeAberturaDoCaixa() throws Exception {
        // Abertura só a débito do caixa: a conta tem de sair no início e no fim do exercício.
        Banco.executar("INSERT INTO CONTABIL_DIARIO (ID_DIARIO, ID_EXERCICIO, ID_ORGAO, MES, DATA, TIPO, ID_DEVEDORA, VALOR)"
                + " VALUES (9050, 2026, '090000', 0, '2026-01-01', 'ABE', 9103, 1000)");
        // Row 9050 is deleted in the finally block even when the assertion fails.
        try {
            tem(anexo("A13_4320", -1, "Acumulado Detalhado"), "Caixa - JANEIRO", "Caixa - MES 14", "111110100 - CAIXA DE TESTE", "1,000.00");
        } finally {
            Banco.executar("DELETE FROM CONTABIL_DIARIO WHERE ID_DIARIO = 9050");
        }
    }

    @Test
    public void a14BalancoPatrimonial() throws Exception {
        tem(anexo("A14", -1), "ANEXO 14 - BALANÇO PATRIMONIAL", "400.00");
        tem(anexo("A14_2", -1), "(SEM COMPENSADO)", "400.00");
    }

    @Test
    public void a14Analitico() throws Exception {
        tem(anexo("A14_", -1), "ATIVO FINANCEIRO", "111110100", "1,300.00", "1,000.00", "4,600.00", "PASSIVO PERMANENTE", "1,700.00", "2,000.00");
    }

    @Test
    public void a14BalancoPatrimonialPorExercicioEMes() throws Exception {
        String t = anexo("A14_4320", 13, "Anexo 14 A", "Anexo 14 B");
        tem(t, "BALANÇO PATRIMONIAL", "111 - CAIXA E", "1,300.00", "811 - ATOS POTENCIAIS", "50.00", "SUPERÁVIT FINANCEIRO", "900.00", "ANEXO 14 B");
        assertFalse(anexo("A14_4320", 3).contains("811 - ATOS"));
        tem(anexo("A14_4320", -1, "Acumulado Detalhado"), "BALANÇO PATRIMONIAL DETALHADO", "111110100", "1,300.00");
        tem(anexo(2012, "A14_4320", 13), "BALANCETE PATRIMONIAL", "2012");
        tem(anexo(2012, "A14_4320", 13, "Acumulado Detalhado"), "ANEXO 14 - BALANÇO PATRIMONIAL", "2012");
    }

    @Test
    public void a14BComOsCreditosDeLongoPrazo1211102() throws Exception {
        String t = anexoComConta("121110200", "A14_B", 13);
        // As contas 1211102 saem na linha 24.
        assertTrue(t, Pattern.compile("(?m)^24[ \\t]+700[.,]00\\b").matcher(t).find());
    }

    /** Runs the code of the month with one more 2026 account (permanent), debited 700 in March. */
    static String anexoComConta(String plano, String codigo, int mes, String... opcoes) throws Exception {
        // Adds account 9140 with SUPERAVIT 'P' and a 700 March debit on its razão; the finally
        // block deletes the razão row first and then the account, whatever the annex run does.
        Banco.executar("INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_EXERCICIO, ID_PLANO, NOME, SUPERAVIT) VALUES (9140, 2026, '" + plano + "', 'CONTA EXTRA DE TESTE', 'P')",
                "INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES (2026, '090000', 9140, 3, 700, 0)");
        try {
            return anexo(codigo, mes, opcoes);
        } finally {
            Banco.executar("DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 9140", "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO = 9140");
        }
    }

    @Test
    public void a14SemCompensadoNaoSomaDuasVezesOAtivo11314() throws Exception {
        String t = anexoComConta("113140100", "A14_2", -1);
        // A conta 11314 sai na linha 23 e não de novo no resíduo da linha 28.
        assertTrue(t, Pattern.compile("(?m)^23[ \\t]+700[.,]00[ \\t]+0[.,]00[ \\t]*$").matcher(t).find());
        assertTrue(t, Pattern.compile("(?m)^28[ \\t]+0[.,]00[ \\t]+0[.,]00[ \\t]*$").matcher(t).find());
    }

    @Test
    public void balancetePatrimonialDe2012MostraCadaPassivoUmaVez() throws Exception {
        // 2012: fornecedores a pagar (h14) e serviço da dívida a pagar (g12), créditos em março
        try {
            // Two 2012 liabilities credited 123 and 77 in March must each appear once in the 2012
            // patrimonial balancete.
            Banco.executar(
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_EXERCICIO, ID_PLANO, NOME) VALUES (9290, 2012, '212110100', 'FORNECEDORES DE TESTE')",
                "INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_EXERCICIO, ID_PLANO, NOME) VALUES (9291, 2012, '212220205', 'SERVICO DA DIVIDA DE TESTE')",
                "INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES (2012, '090000', 9290, 3, 0, 123)",
                "INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES (2012, '090000', 9291, 3, 0, 77)");
            tem(anexo(2012, "A14_4320", 13), "BALANCETE PATRIMONIAL", "123.00", "77.00");
            // Abertura do serviço da dívida no mês 0: 500 a crédito e 100 a débito, saldo 400 + 77.
            Banco.executar("INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES (2012, '090000', 9291, 0, 100, 500)");
            String t = anexo(2012, "A14_4320", 13);
            tem(t, "477.00");
            // 577.00 would be the 500 opening credit plus 77 with the 100 debit left out; the
            // expected 477.00 is 500 - 100 + 77.
            assertFalse(t, t.contains("577.00"));
        } finally {
            Banco.executar("DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO IN (9290, 9291)",
                "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO IN (9290, 9291)");
        }
    }

    @Test
    public void a14ComparativoComOAtivo14111() throws Exception {
        String t = anexoComConta("141110100", "A14_Comp", -1);
        // A conta 14111 sai na linha 22, e a linha 27 (grupo 116) fica zerada.
        assertTrue(t, Pattern.compile("(?m)^22[ \\t]+0[.,]00[ \\t]+0[.,]00[ \\t]+700[.,]00[ \\t]+0[.,]00[ \\t]*$").matcher(t).find());
        assertTrue(t, Pattern.compile("(?m)^27([ \\t]+0[.,]00){4}[ \\t]*$").matcher(t).find());
    }

    @Test
    public void a14DetalhadoComAsContasNosGruposCertos() throws Exception {
        // 112410100 must fall under the non-tax dívida ativa group; the same text must not show
        // the equity-method label and must keep Pessoal a Pagar with account 211110100.
        String t = anexoComConta("112410100", "A14_4320", -1, "Acumulado Detalhado");
        tem(t, "Dívida Ativa não Tributária -", "112410100", "700.00");
        // O passivo de longo prazo 2211 não é participação avaliada pela equivalência patrimonial.
        assertFalse(t, t.contains("Part.Avaliadas"));
        tem(anexoComConta("121120200", "A14_4320", -1, "Acumulado Detalhado"), "Créditos Tributários a", "121120200", "700.00");
        // O pessoal a pagar de curto prazo e as garantias recebidas não somem sob os rótulos repetidos do longo prazo e do passivo.
        assertTrue(t, Pattern.compile("Pessoal a Pagar\\s+211110100").matcher(t).find());
        tem(anexoComConta("811100101", "A14_4320", -1, "Acumulado Detalhado"), "Garantias e Contragarantias Recebidas", "811100101", "700.00");
    }

    @Test
    public void a14AAtivoEPassivoFinanceiro() throws Exception {
        // A14_A_4320 at month 13 and the older code 14A must both show the financial surplus of
        // 900.00.
        tem(anexo("A14_A_4320", 13), "ANEXO 14 A", "111110100", "1,300.00", "400.00", "SUPERÁVIT FINANCEIRO", "900.00", "700.00");
        tem(anexo("14A", -1), "ANEXO 14 A", "900.00");
    }

    @Test
    public void a14BAtivoEPassivoPermanente() throws Exception {
        tem(anexo("A14_B", 13), "ANEXO 14 B", "4,600.00");
    }

    @Test
    public void a14Comparativo() throws Exception {
        // The comparative annex sets 2026 beside 2025, the exercise before it.
        tem(anexo("A14_Comp", -1), "BALANÇO PATRIMONIAL COMPARATIVO", "2025", "300.00", "400.00");
    }

    @Test
    public void a15VariacoesPatrimoniais() throws Exception {
        tem(anexo("A15", -1), "ANEXO 15", "DEZEMBRO", "1,500.00");
    }

    @Test
    public void a15VariacoesPorExercicioEMes() throws Exception {
        // Month 13 compares against the previous exercise; month 3 shows the month and the year to
        // date side by side.
        tem(anexo("A15_4320", 13), "Exercício anterior", "411 - IMPOSTOS", "1,500.00", "311 - REMUNERACAO", "900.00", "SUPERÁVIT", "600.00");
        tem(anexo("A15_4320", 3), "No mês", "Até o mês", "600.00");
        String t = anexo("A15_4320", -1, "Acumulado Detalhado");
        tem(t, "VARIAÇÕES PATRIMONIAIS DETALHADA", "411210100", "1,500.00");
        // Nenhum total soma as aumentativas (1.500,00) com as diminutivas (900,00).
        assertFalse(t, t.contains("2,400.00"));
        // The 2012 layout of the same code is expected to print a balancete of the variações, with
        // the VPA IPTU account named.
        tem(anexo(2012, "A15_4320", 3), "BALANCETE DAS VARIAÇÕES", "411210100 - VPA IPTU", "311110100", "600.00");
        tem(anexo(2012, "A15_4320", 3, "Acumulado Detalhado"), "ANEXO 15", "MARÇO", "1,500.00");
    }

    @Test
    public void a15DetalhadoAteOMesEscolhido() throws Exception {
        // A VPA 411210100 também recebe 250 em maio: março mostra só os 1.500 até março.
        Banco.executar("INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES (2026, '090000', 9115, 5, 0, 250)");
        try {
            String t = anexo("A15_4320", 3, "Acumulado Detalhado");
            tem(t, "MARÇO", "MENSAL", "411210100", "1,500.00");
            assertFalse(t, t.contains("1,750.00"));
            // At month 13 the May credit is included: 1,500 + 250 = 1,750.00, where March shows
            // 1,500.00 only.
            tem(anexo("A15_4320", 13, "Acumulado Detalhado"), "1,750.00");
        } finally {
            Banco.executar("DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 9115 AND MES = 5");
        }
    }

    @Test
    public void a15DetalhadoComADepreciacao333() throws Exception {
        // Account 333110100, debited 700, must appear under the depreciation and amortization
        // group.
        tem(anexoComConta("333110100", "A15_4320", -1, "Acumulado Detalhado"), "Depreciação, Amortização", "333110100", "700.00");
    }

    @Test
    public void mcasp() throws Exception {
        // Each MCASP code runs for March, month index 3.
        tem(anexo("A12_MCASP", 3), "BALANÇO ORÇAMENTÁRIO", "MARÇO", "1,000.00", "900.00");
        tem(anexo("A12_1_MCASP", 3), "ANEXO 12.1", "02.00.00 - PREFEITURA");
        tem(anexo("A12_2_MCASP", 3), "ANEXO 12.2", "02.00.00 - PREFEITURA");
        tem(anexo("A13_MCASP", 3), "ANEXO 13 - BALANCETE FINANCEIRO", "1,200.00", "250.00");
        tem(anexo("A14_MCASP", 3), "BALANÇO PATRIMONIAL", "123 - IMOBILIZADO", "4,600.00");
        tem(anexo("A14_A_MCASP", 3), "ANEXO 14 A", "900.00");
        tem(anexo("A14_B_MCASP", 3), "ANEXO 14 B", "4,600.00");
        tem(anexo("A15_MCASP", 3), "VARIAÇÕES PATRIMONIAIS", "SUPERÁVIT", "600.00");
    }

    @Test
    public void aberturaMostraOsSaldosIniciais() throws Exception {
        // Month index 0 shows only the opening balances, so the cash line has 1,000.00 and not the
        // 1,300.00 it has later in the year.
        String t = anexo("A14_MCASP", 0);
        tem(t, "ABERTURA", "111 - CAIXA E", "1,000.00", "4,000.00");
        assertFalse(t.contains("1,300.00"));
    }

    @Test
    public void demonstracoesDaDespesa() throws Exception {
        // D1 lists the expense by element with the authorized, committed and remaining amounts,
        // and D2 groups it by function.
        tem(anexo("D1", -1), "DEMONSTRAÇÃO DA DESPESA", "3190110100", "5,500.00", "1,000.00", "900.00", "4,500.00");
        tem(anexo("D2", -1), "POR FUNÇÃO", "122 - ADMINISTRACAO", "8,500.00", "1,800.00", "6,700.00");
    }

    @Test
    public void a23LicitadoENaoLicitado() throws Exception {
        tem(anexo("A23", -1), "3.1.90.11", "4.4.90.52", "800.00", "1,000.00", "1,800.00");
    }

    @Test
    public void a16E17Dividas() throws Exception {
        // A16 lists the dívida fundada accounts and A17 the dívida flutuante accounts, the latter
        // in dotted form.
        tem(anexo("A16", -1), "DÍVIDA FUNDADA", "221110100", "2,000.00", "1,700.00");
        tem(anexo("A17", -1), "DÍVIDA FLUTUANTE", "218.81.01.00", "70.00");
    }
}
