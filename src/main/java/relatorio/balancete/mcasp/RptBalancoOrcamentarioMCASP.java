/*
 * Builds the report in one pass over CONTABIL_DIARIO. The receita and despesa trees are loaded
 * first. The grouped diary sums are then read, and each row goes to the receita or despesa columns
 * depending on which of its ids is set. The conta helper turns a row's debit and credit accounts
 * into a sign for each prefix. The signed values are added into a TreeMap of lines through the
 * inherited somar, and its values are returned in key order.
 */
package relatorio.balancete.mcasp;

import componente.Acesso;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import relatorio.balanco.RptDemonstrativo;

/**
 * Balanço orçamentário (MCASP) through the chosen month, from CONTABIL_DIARIO, with the accounts
 * RptDemonsRestosPagarAnexoXII_1_MCASP.preenchimento and RptBalancoOrcamentarioDetalhadoPCASP use:
 * receitas per categoria econômica and origem (previsão inicial 52111 plus 52112 of January,
 * previsão atualizada 521, realizada 6212/6213 credit minus debit, saldo) and despesas per categoria
 * and grupo of the ficha (dotação inicial 52211, atualizada 5221, empenhada 62213, liquidada
 * 6221303/6221304, paga 6221304).
 */
public class RptBalancoOrcamentarioMCASP extends RptDemonstrativo {

    public RptBalancoOrcamentarioMCASP(Acesso acesso, Boolean visualizar, int mes, String orgao) {
        this(acesso, visualizar, mes, orgao, null);
    }

    protected RptBalancoOrcamentarioMCASP(Acesso acesso, Boolean visualizar, int mes, String orgao, Dialog dlg) {
        super(acesso, visualizar, mes, orgao, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_orcamentario_mcasp.jasper";
    }

    protected String getTitulo() {
        return "BALANÇO ORÇAMENTÁRIO";
    }

    protected List getRelatorio() {
        Map<Integer, Object[]> receitas = getArvore("CONTABIL_RECEITA");
        Map<String, Integer> codigos = new HashMap<String, Integer>();
        for (Map.Entry<Integer, Object[]> e : receitas.entrySet()) {
            // Indexes the receita tree by the text of each node's first column, so a diary
            // ID_RECEITA can be turned into its tree key; when two nodes share a text, the one met
            // later in iteration wins.
            codigos.put(String.valueOf(e.getValue()[0]), e.getKey());
        }
        Map<Integer, Object[]> despesas = getArvore("CONTABIL_DESPESA");
        Map<String, Linha> linhas = new TreeMap<String, Linha>();
        for (Object[] d : consultar("SELECT D.ID_RECEITA, F.ID_REGDESPESA, PD.ID_PLANO, PC.ID_PLANO, D.MES, SUM(D.VALOR)"
                + "\nFROM CONTABIL_DIARIO D"
                + "\nLEFT JOIN CONTABIL_PLANO_CONTA PD ON PD.ID_REGPLANO = D.ID_DEVEDORA"
                + "\nLEFT JOIN CONTABIL_PLANO_CONTA PC ON PC.ID_REGPLANO = D.ID_CREDORA"
                + "\nLEFT JOIN CONTABIL_FICHA_DESPESA F ON F.ID_FICHA = D.ID_FICHA AND F.ID_ORGAO = D.ID_ORGAO AND F.ID_EXERCICIO = D.ID_EXERCICIO_FICHA"
                + "\nWHERE D.ID_EXERCICIO = ? AND D.MES <= ? AND " + in("D.ID_ORGAO")
                + "\nGROUP BY 1, 2, 3, 4, 5", id_exercicio, getMesFinal(), orgaos)) {
            double valor = valor(d[5]);
            // A null month counts as 0, so such rows fall into the opening sums below.
            int mesDiario = d[4] == null ? 0 : ((Number) d[4]).intValue();
            String devedora = d[2] == null ? "" : d[2].toString();
            String credora = d[3] == null ? "" : d[3].toString();
            // A row with a receita id is taken as receita even if it also has a despesa ficha;
            // rows with neither id are skipped.
            if (d[0] != null) {
                // previsão inicial, atualizada (debit minus credit) and realizada (credit minus debit)
                double inicial = (conta(devedora, credora, "52111") + (mesDiario <= 1 ? conta(devedora, credora, "52112") : 0)) * valor;
                double atualizada = conta(devedora, credora, "521") * valor;
                double realizada = -(conta(devedora, credora, "6212") + conta(devedora, credora, "6213")) * valor;
                // Rows that touch none of the tracked prefixes add no line.
                if (inicial != 0 || atualizada != 0 || realizada != 0) {
                    // A receita missing from the tree shows its id as both categoria and origem.
                    Integer reg = codigos.get(d[0].toString());
                    somar(linhas, "1 RECEITAS", reg == null ? d[0].toString() : getNivel(receitas, reg, 0),
                            reg == null ? d[0].toString() : getNivel(receitas, reg, 1), inicial, atualizada, realizada, realizada - atualizada);
                }
            } else if (d[1] != null) {
                double inicial = conta(devedora, credora, "52211") * valor;
                double atualizada = conta(devedora, credora, "5221") * valor;
                // Sign example: a credit of 200 to a 62213 account gives conta -1, so empenhada is
                // +200.
                double empenhada = -conta(devedora, credora, "62213") * valor;
                // Liquidada also counts 6221304, so paid amounts stay inside the liquidada.
                double liquidada = -(conta(devedora, credora, "6221303") + conta(devedora, credora, "6221304")) * valor;
                double paga = -conta(devedora, credora, "6221304") * valor;
                if (inicial != 0 || atualizada != 0 || empenhada != 0 || liquidada != 0 || paga != 0) {
                    somar(linhas, "2 DESPESAS", getNivel(despesas, d[1], 0), getNivel(despesas, d[1], 1), inicial, atualizada, empenhada, liquidada, paga);
                }
            }
        }
        return new ArrayList<Linha>(linhas.values());
    }

    /** 1 when the debit account starts with the prefix, -1 when the credit one does, 0 otherwise (or both). */
    private static int conta(String devedora, String credora, String prefixo) {
        // Example: debit 5211101, credit 6212100 and prefix 521 give 1 - 0 = 1; when both accounts
        // start with the prefix, the entry nets to 0.
        return (devedora.startsWith(prefixo) ? 1 : 0) - (credora.startsWith(prefixo) ? 1 : 0);
    }
}
