package dallelix.xml;

import componente.Acesso;
import componente.Util;
import java.util.ArrayList;
import java.util.List;
import syriria.contascorrentes.ContaCorrente;
import syriria.contascorrentes.xml.CancelamentoRP_;
import syriria.contascorrentes.xml.PagamentoEmpenho_;

/**
 * Execução dos restos a pagar no exercício, pelos itens de conta corrente de dezembro: não
 * processados pagos (631400000, C0010) e cancelados (6319, C0011), processados pagos
 * (632200000, C0012) e cancelados (6329, C0013).
 */
public class RestosPagar extends EstruturaContext {

    /** Conta (ou início dela), tipo do item, contexto e membro de cada coluna. */
    static final Object[][] COLUNAS = {
        {"631400000", PagamentoEmpenho_.class, 10, "dallelix-dim:RestosAPagarNaoProcessadosPagosMember"},
        {"6319", CancelamentoRP_.class, 11, "dallelix-dim:RestosAPagarNaoProcessadosCanceladosMember"},
        {"632200000", PagamentoEmpenho_.class, 12, "dallelix-dim:RestosAPagarProcessadosPagosMember"},
        {"6329", CancelamentoRP_.class, 13, "dallelix-dim:RestosAPagarProcessadosCanceladosMember"}};
    static final String EIXO = "dallelix-dim:ExecucaoDosRestosAPagarAxis";

    private final List<ContaCorrente> restos = new ArrayList<ContaCorrente>();
    private final List<Context> contexts = new ArrayList<Context>();

    public RestosPagar(Acesso acesso) {
        try {
            for (ContaCorrente cc : carregarContasCorrentes(acesso)) {
                if (coluna(cc) >= 0) {
                    restos.add(cc);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** A coluna do item de restos, ou -1. */
    static int coluna(ContaCorrente cc) {
        for (int i = 0; i < COLUNAS.length; i++) {
            if (((Class) COLUNAS[i][1]).isInstance(cc) && cc.getContaContabil().startsWith((String) COLUNAS[i][0])) {
                return i;
            }
        }
        return -1;
    }

    public List<DallelixCor> getBalancoRestosPagar() {
        double[] totais = new double[COLUNAS.length];
        for (ContaCorrente cc : restos) {
            totais[coluna(cc)] += cc.getMovimentoContabil().getSaldoFinalDbl();
        }
        List<DallelixCor> fatos = new ArrayList<DallelixCor>();
        for (int i = 0; i < COLUNAS.length; i++) {
            int n = (Integer) COLUNAS[i][2];
            fatos.add(new DallelixCor("TotalRestosAPagar", Util.parseDoubleToXML(totais[i]), "C" + Util.Texto.strZero(n, 4)));
            contexts.add(criarContext(EIXO, (String) COLUNAS[i][3], n));
        }
        return fatos;
    }

    public List<Context> getContexts() {
        return contexts;
    }

    /** Os itens de restos pagos e cancelados. */
    public List<ContaCorrente> getContasCorrentes() {
        return restos;
    }
}
