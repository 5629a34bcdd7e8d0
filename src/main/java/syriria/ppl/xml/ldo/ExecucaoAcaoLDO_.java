package syriria.ppl.xml.ldo;

/**
 * Execução de ação na LDO: o par meta física e custo financeiro do exercício. Previsto no
 * leiaute (ExportarLDO registra os nomes), não é gerado.
 */
public class ExecucaoAcaoLDO_ {

    private String ParQuantidadeMetaFisicaValorCustoFinanceiroExercicio;
}
