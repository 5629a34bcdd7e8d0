/*
 * Runs the RREO dialog for each report tipo on the fiscal2026 fixture and checks amounts in the
 * rendered text. Most tests go through rodar, which resets Dialogos, picks bimestre index 2, ticks
 * only the órgão items starting with 10.00.00 or FUNDAÇÕES, fires ok and returns the visor text.
 * Tests that need extra data insert rows with Banco.executar, and several delete them again in
 * finally by the same ids. Global state such as Orgao.uf and lancto_reo is also restored in
 * finally, so later tests run as before. The last test checks the two validation messages in the
 * order they were raised.
 */
package relatorio.reo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import teste.Banco;
import teste.Dialogos;
import teste.Relatorios;

/** The RREO dialog: each tipo the Relatório menu opens, run for the 2º bimestre on the fiscal2026 data. */
public class DlgREOTest {

    @BeforeClass
    public static void dados() throws Exception {
        Relatorios.fiscal2026();
    }

    @AfterClass
    public static void fim() {
        Relatorios.fimFiscal2026();
    }

    /** Opens DlgREO for tipo, picks the 2º bimestre and the test órgão (or the fundações), runs Visualizar. */
    private static String rodar(String tipo, String titulo) throws Exception {
        Dialogos.iniciar();
        DlgREO dlg = new DlgREO(Relatorios.acesso(), titulo, tipo);
        ((JComboBox) Relatorios.campo(dlg, "comboBim")).setSelectedIndex(2);
        // Every item is set explicitly, so items that start out ticked are cleared unless they
        // match one of the two prefixes.
        for (int i = 0; i < dlg.model.getSize(); i++) {
            DlgREO.CheckableItem item = (DlgREO.CheckableItem) dlg.model.getElementAt(i);
            item.setSelected(item.toString().startsWith("10.00.00") || item.toString().startsWith("FUNDAÇÕES"));
        }
        Relatorios.chamar(dlg, "ok", true);
        return Relatorios.visor();
    }

    @Test
    public void cadaTipoAbreSeuRelatorioComOsValoresDoPeriodo() throws Exception {
        // Some tipos share a title and an expected value (A1/F1, A3/F3, A10/F10, F6/R6), so both
        // variants must agree on the same fixture. DGP is checked by its reference line instead of
        // an amount.
        String[][] casos = {
            // tipo, título, valor que o relatório mostra
            {"A1", "ANEXO I", "120.000,00"},                // previsão do IPTU
            {"F1", "ANEXO I", "120.000,00"},
            {"A2E", "ANEXO II", "80.000,00"},               // empenhado no ensino fundamental
            {"A2F", "ANEXO II", "80.000,00"},
            {"A3", "ANEXO III", "147.000,00"},              // receita corrente de janeiro
            {"F3", "ANEXO III", "147.000,00"},
            {"F4", "ANEXO IV", "15.000,00"},                // contribuições até abril
            {"F5", "ANEXO V", "60.000,00"},
            {"A5", "ANEXO V", "1.344.000,00"},              // transferências correntes previstas
            {"F7", "ANEXO VII", "1.344.000,00"},
            {"R7", "ANEXO VII", "1.344.000,00"},
            {"A6", "ANEXO VI", "5.000,00"},                 // restos a pagar inscritos
            {"A6RP", "RESTOS A PAGAR", "3.000,00"},
            {"F9", "ANEXO IX", "3.000,00"},
            {"A10", "ANEXO X", "27,88"},                    // 92.000 liquidados / 330.000 de impostos
            {"F10", "ANEXO X", "27,88"},
            {"F6", "Resultado Nominal", "160.000,00"},      // disponível em abril
            {"R6", "Resultado Nominal", "160.000,00"},
            {"DP1", "DESPESAS COM PESSOAL", "65.000,00"},   // liquidado em janeiro
            {"DDP", "DEMONSTRATIVO", "142.000,00"},         // 2º semestre: janeiro a dezembro
            {"DGP", "DEMONSTRATIVO", "REFERÊNCIA: 12/2026"},
            {"OP", "OPERAÇÕES DE CRÉDITO", "40.000,00"},
            {"RAA", "RECEITA DE ALIENAÇÃO", "7.000,00"},
            {"DF", "DISPONIBILIDADE FINANCEIRA", "355.000,00"}};
        for (String[] c : casos) {
            // rodar builds a new dialog for every case, so one tipo's selections cannot carry over
            // to the next.
            String texto = rodar(c[0], c[1]);
            assertTrue(c[0] + ":\n" + texto, texto.contains(c[2]));
        }
        // Despesa intra-orçamentária (3.3.91.39): dotação 30.000,00, empenhado 4.000,00 no bimestre e 6.500,00 até abril.
        Banco.executar("INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_EXERCICIO, ID_DESPESA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10990, 2026, '33910000', 'Despesa 3391', 10109, 3, 'S')",
                "INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_EXERCICIO, ID_DESPESA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10991, 2026, '33913900', 'Despesa 339139', 10990, 4, 'S')",
                "INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_EXERCICIO, ID_DESPESA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10992, 2026, '33913900', 'Servicos intra', 10991, 5, 'S')",
                "INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGDESPESA, ID_REGFUNCAO, ID_APLICACAO, ID_RECURSO, ID_UNIDADE, ID_PROJETO, ID_PROGRAMA,"
                + " VL_ORCADA, TIPO_FICHA) VALUES (10990, '100000', 2026, 10992, 10119, '011100000', '01', '100101', '2001', '0001', 30000.0, 'O')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, ID_FICHA, DATA, VALOR, TIPO_DESPESA, TIPO_FICHA, HISTORICO)"
                + " VALUES (10990, 10990, 2026, '100000', 10990, '2026-01-20', 2500.0, 'EMO', 'O', 'Intra de janeiro')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, ID_FICHA, DATA, VALOR, TIPO_DESPESA, TIPO_FICHA, HISTORICO)"
                + " VALUES (10991, 10991, 2026, '100000', 10990, '2026-03-15', 4000.0, 'EMO', 'O', 'Intra de marco')");
        // F11 reads the intra rows inserted just above: 30.000,00 of dotação, 4.000,00 from the
        // March empenho inside the bimestre, and 2.500 + 4.000 = 6.500,00 accumulated up to April.
        String texto = rodar("F11", "ANEXO I - INTRA");
        assertTrue(texto, texto.contains("Vila Teste") && texto.contains("30.000,00") && texto.contains("4.000,00") && texto.contains("6.500,00"));
    }

    @Test
    public void emRondoniaComRclVazioRelatorioQueNaoUsaRclAbre() throws Exception {
        Dialogos.iniciar();
        componente.Acesso acesso = Relatorios.acesso();
        // Orgao.uf is global and is read by the dialog. With RO set, A1, a report that does not
        // use the RCL, must still open; finally puts SP back.
        contabil.Global.Orgao.uf = "RO";
        try {
            DlgREO dlg = new DlgREO(acesso, "ANEXO I", "A1");
            ((JComboBox) Relatorios.campo(dlg, "comboBim")).setSelectedIndex(1);
            // Unlike rodar, this test uses bimestre index 1 and ticks only the 10.00.00 órgão.
            for (int i = 0; i < dlg.model.getSize(); i++) {
                DlgREO.CheckableItem item = (DlgREO.CheckableItem) dlg.model.getElementAt(i);
                item.setSelected(item.toString().startsWith("10.00.00"));
            }
            Relatorios.chamar(dlg, "ok", true);
            String texto = Relatorios.visor();
            assertTrue(texto, texto.contains("120.000,00"));
        } finally {
            contabil.Global.Orgao.uf = "SP";
        }
    }

    @Test
    public void resultadoNominalSomaUmaVezAsContas2223NaDividaAteOBimestre() throws Exception {
        // 4.000,00 creditados em março na conta 222310000, além dos 40.000,00 da 222110100.
        Banco.executar("INSERT INTO CONTABIL_PLANO_CONTA (ID_REGPLANO, ID_EXERCICIO, ID_PLANO, NOME, NIVEL) VALUES (10980, 2026, '222310000', 'Divida consolidada 2223', 9)",
                "INSERT INTO CONTABIL_RAZAO (ID_EXERCICIO, ID_ORGAO, ID_REGPLANO, MES, VL_DEBITO, VL_CREDITO) VALUES (2026, '100000', 10980, 3, 0.0, 4000.0)");
        try {
            // R6 must show 40.000 + 4.000 = 44.000,00 of debt. A value of 48.000,00 would mean the
            // 4.000 of account 222310000 was counted twice.
            String texto = rodar("R6", "Resultado Nominal");
            assertTrue(texto, texto.contains("44.000,00") && !texto.contains("48.000,00"));
        } finally {
            // The razão row is deleted before the plano row it points to through ID_REGPLANO.
            Banco.executar("DELETE FROM CONTABIL_RAZAO WHERE ID_REGPLANO = 10980", "DELETE FROM CONTABIL_PLANO_CONTA WHERE ID_REGPLANO = 10980");
        }
    }

    @Test
    public void receitaDeAlienacaoDescontaOEmpenhadoDoSaldoAExecutar() throws Exception {
        // Despesa da aplicação 011200000 (alienação): empenhado 2.000,00 em fevereiro.
        Banco.executar("INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, ID_REGDESPESA, ID_REGFUNCAO, ID_APLICACAO, ID_RECURSO, ID_UNIDADE, ID_PROJETO, ID_PROGRAMA,"
                + " VL_ORCADA, TIPO_FICHA) VALUES (10980, '100000', 2026, 10096, 10099, '011200000', '01', '100101', '2001', '0001', 10000.0, 'O')",
                "INSERT INTO CONTABIL_EMPENHO (ID_REGEMPENHO, ID_EMPENHO, ID_EXERCICIO, ID_ORGAO, ID_FICHA, DATA, VALOR, TIPO_DESPESA, TIPO_FICHA, HISTORICO)"
                + " VALUES (10980, 10980, 2026, '100000', 10980, '2026-02-10', 2000.0, 'EMO', 'O', 'Empenho da alienacao')");
        try {
            // Saldo a executar: 7.000,00 arrecadados menos 2.000,00 empenhados.
            String texto = rodar("RAA", "RECEITA DE ALIENAÇÃO");
            // A value of 9.000,00 would be 7.000 + 2.000, meaning the empenho was added instead of
            // subtracted.
            assertTrue(texto, texto.contains("5.000,00") && !texto.contains("9.000,00"));
        } finally {
            // The empenho is deleted before the ficha it references through ID_FICHA.
            Banco.executar("DELETE FROM CONTABIL_EMPENHO WHERE ID_REGEMPENHO = 10980", "DELETE FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA = 10980");
        }
    }

    @Test
    public void receitaDeAlienacaoMostraADoBimestreAlemDaAcumulada() throws Exception {
        // 1.500,00 arrecadados em janeiro: a receita do bimestre fica nos 7.000,00 de março e o acumulado vai a 8.500,00.
        Banco.executar("INSERT INTO CONTABIL_LANCTO_RECEITA (ID_LANCTO, TIPO, ID_EXERCICIO, ID_ORGAO, ID_FICHA, DATA, VALOR, ID_APLICACAO, HISTORICO)"
                + " VALUES (10980, 'REO', 2026, '100000', 10011, '2026-01-10', 1500.0, '011200000', 'Arrecadacao de janeiro')");
        try {
            // January falls in the first bimestre, so it should move only the accumulated column
            // and not the figure for bimestre index 2.
            String texto = rodar("RAA", "RECEITA DE ALIENAÇÃO");
            assertTrue(texto, texto.contains("7.000,00") && texto.contains("8.500,00"));
        } finally {
            Banco.executar("DELETE FROM CONTABIL_LANCTO_RECEITA WHERE ID_LANCTO = 10980");
        }
    }

    @Test
    public void anexoIIIComEvolucaoLevaOTotalEAPrevisaoDaEvolucaoAsLinhasDoRelatorio() throws Exception {
        // Evolução de 2025: taxa 1.1.1.8.01 com maio 1.100,00, junho 2.200,00 e previsão 9.876,00.
        // Contribuição do servidor (1.2.1.0) com previsão 5.432,00: sem contribuição orçada nas
        // prefeituras/autarquias, a evolução das contribuições é lida de 2024.
        Banco.executar("INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_EXERCICIO, ID_RECEITA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10960, 2026, '1118000000', 'Receita 1118', 10002, 4, 'S')",
                "INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_EXERCICIO, ID_RECEITA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10961, 2026, '1118010000', 'Receita 111801', 10960, 5, 'S')",
                "INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_EXERCICIO, ID_RECEITA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10962, 2026, '1118010000', 'Receita 11180100', 10961, 6, 'S')",
                "INSERT INTO CONTABIL_RECEITA (ID_REGRECEITA, ID_EXERCICIO, ID_RECEITA, NOME, ID_PARENTE, NIVEL, ATIVO) VALUES (10963, 2026, '1118010001', 'Taxa', 10962, 7, 'S')",
                "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, ID_REGRECEITA, VL_MAI, VL_JUN, VL_PREVISAO) VALUES (10960, 2025, '100000', 10963, 1100.0, 2200.0, 9876.0)",
                "INSERT INTO CONTABIL_EVOLUCAO_RECEITA (ID_EVOLUCAO, ID_EXERCICIO, ID_ORGAO, ID_REGRECEITA, VL_PREVISAO) VALUES (10961, 2024, '100000', 10045, 5432.0)");
        // Setting lancto_reo to true runs anexo III in evolution mode. finally sets it back to
        // false before deleting the rows.
        contabil.Global.lancto_reo = true;
        try {
            String texto = rodar("A3", "ANEXO III");
            // Each pattern is a label, whitespace, then an amount. Here d12 is 1.100 + 2.200 =
            // 3.300,00 (May and June), d13 is the 9.876,00 previsão, and x9 is the 5.432,00 read
            // from 2024.
            for (String e : new String[]{"d12:\\s+3\\.300,00", "d13:\\s+9\\.876,00", "x9:\\s+5\\.432,00"}) {
                // The (?s) flag lets . match line breaks, so the label can sit anywhere in the
                // multi-line text.
                assertTrue(e + "\n" + texto, texto.matches("(?s).*" + e + ".*"));
            }
        } finally {
            contabil.Global.lancto_reo = false;
            // The evolution rows are deleted before the receita rows they reference through
            // ID_REGRECEITA.
            Banco.executar("DELETE FROM CONTABIL_EVOLUCAO_RECEITA WHERE ID_EVOLUCAO IN (10960, 10961)", "DELETE FROM CONTABIL_RECEITA WHERE ID_REGRECEITA BETWEEN 10960 AND 10963");
        }
    }

    @Test
    public void anexoVSomaUmaVezOExcessoNaReceitaCorrenteAtualizada() throws Exception {
        // Receitas correntes: previsão 1.650.000,00 mais 10.000,00 de excesso de arrecadação em fevereiro.
        String texto = rodar("A5", "ANEXO V");
        // A value of 1.670.000,00 would be the 10.000 excess added twice to the 1.650.000
        // previsão.
        assertTrue(texto, texto.contains("1.660.000,00") && !texto.contains("1.670.000,00"));
    }

    @Test
    public void periodoNaoEscolhidoOuNenhumOrgaoMarcadoNaoAbremRelatorio() throws Exception {
        Dialogos.iniciar();
        DlgREO dlg = new DlgREO(Relatorios.acesso(), "ANEXO I", "A1");
        // The first ok comes before any bimestre is chosen, so it must raise the first message and
        // leave the dialog open for a second attempt.
        Relatorios.chamar(dlg, "ok", true);
        ((JComboBox) Relatorios.campo(dlg, "comboBim")).setSelectedIndex(1);
        // Every órgão is unticked, so the second ok fails on the órgão check instead.
        for (int i = 0; i < dlg.model.getSize(); i++) {
            ((DlgREO.CheckableItem) dlg.model.getElementAt(i)).setSelected(false);
        }
        Relatorios.chamar(dlg, "ok", true);
        assertEquals("", Relatorios.visor());
        // The messages are kept in order: index 0 comes from the first ok and index 1 from the
        // second, and neither opened a report.
        assertTrue(Dialogos.mensagens().toString(), Dialogos.mensagens().get(0).contains("Selecione uma opção"));
        assertTrue(Dialogos.mensagens().get(1).contains("Selecione um Órgão"));
    }
}
