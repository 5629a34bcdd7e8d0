/*
 * Checks RptCreditoPercentual against a small set of rows for órgão 080000 in exercise 2026. Two
 * receita fichas and five créditos are written, then the report is built for month 3. Its rows and
 * its formatted parameters are read back and compared with figures traced from those rows.
 */
package relatorio;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import teste.Banco;

public class RptCreditoPercentualTest {

    /** Créditos do mês até o corte, por decreto e origem; percentual dos suplementares sobre a receita prevista. */
    @Test
    public void creditosPorDecretoEPercentual() throws Exception {
        Banco.acesso();
        // The DELETEs run first so that a rerun starts from the same rows. The receita orçada is
        // 600 + 400 = 1000, which is the receita parameter expected below.
        Banco.executar("DELETE FROM CONTABIL_CREDITO WHERE ID_ORGAO = '080000'",
                "DELETE FROM CONTABIL_FICHA_RECEITA WHERE ID_ORGAO = '080000'",
                "INSERT INTO CONTABIL_FICHA_RECEITA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, VL_ORCADA) VALUES (8001, '080000', 2026, 600)",
                "INSERT INTO CONTABIL_FICHA_RECEITA (ID_FICHA, ID_ORGAO, ID_EXERCICIO, VL_ORCADA) VALUES (8002, '080000', 2026, 400)",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_ORGAO, ID_EXERCICIO, ID_DECRETO, ID_LEI, CREDITO_ADICIONAL, ID_TIPOCRED, DATA, VALOR) VALUES (8001, '080000', 2026, '8001', '1', 1, 1, '2026-02-10', 100)",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_ORGAO, ID_EXERCICIO, ID_DECRETO, ID_LEI, CREDITO_ADICIONAL, ID_TIPOCRED, DATA, VALOR) VALUES (8002, '080000', 2026, '8001', '1', 1, 1, '2026-02-10', -100)",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_ORGAO, ID_EXERCICIO, ID_DECRETO, ID_LEI, CREDITO_ADICIONAL, ID_TIPOCRED, DATA, VALOR) VALUES (8003, '080000', 2026, '8001', '1', 1, 2, '2026-03-01', 50)",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_ORGAO, ID_EXERCICIO, ID_DECRETO, ID_LEI, CREDITO_ADICIONAL, ID_TIPOCRED, DATA, VALOR) VALUES (8004, '080000', 2026, '8002', '1', 2, 3, '2026-03-05', 30)",
                "INSERT INTO CONTABIL_CREDITO (ID_CREDITO, ID_ORGAO, ID_EXERCICIO, ID_DECRETO, ID_LEI, CREDITO_ADICIONAL, ID_TIPOCRED, DATA, VALOR) VALUES (8005, '080000', 2026, '8002', '1', 1, 1, '2026-04-05', 70)");
        // Month 3 is the cut-off, so crédito 8005, dated 5 April, falls after it. The órgão is
        // passed with its single quotes, as the other report tests do.
        RptCreditoPercentual p = new RptCreditoPercentual(Banco.acesso(), false, 3, "'080000'");
        List<RptCreditoPercentual.Tabela> linhas = p.getRelatorio();
        // There is one row per decreto, 8001 and 8002. The second row's 30 in valor6 is crédito
        // 8004, the only one with CREDITO_ADICIONAL 2, and that row has nothing in valor1.
        assertEquals(2, linhas.size());
        assertEquals(100, linhas.get(0).getValor1(), 0.001);
        assertEquals(50, linhas.get(0).getValor2(), 0.001);
        assertEquals(30, linhas.get(1).getValor6(), 0.001);
        assertEquals(0, linhas.get(1).getValor1(), 0.001);
        Map m = p.getParametros();
        // Parameters come formatted with dot thousands and comma decimals. The percentual 15,00
        // matches (100 + 50) / 1000 × 100, the valor1 and valor2 of the first row over the
        // receita.
        assertEquals("1.000,00", m.get("receita"));
        assertEquals("15,00", m.get("percentual"));
    }
}
