package syriria.ppl.xml;

import componente.Util;

/**
 * Indicador do programa no ano: código, índice futuro (previsto para o ano), índice recente
 * (do ano anterior) e unidade de medida.
 */
public class IndicadorAnual_ {

    private int CodigoIndicador;
    private String IndiceFuturo;
    private String IndiceRecente;
    private String UnidadeMedida;

    public void setCodigoIndicador(int codigoIndicador) {
        CodigoIndicador = codigoIndicador;
    }

    public void setIndiceFuturo(double indice) {
        IndiceFuturo = Util.parseDoubleToXML(indice);
    }

    /** Índice lido do cadastro; null (texto que não é número) é rejeitado. */
    public void setIndiceFuturo(Double indice) {
        setIndiceFuturo(numero(indice));
    }

    public void setIndiceRecente(double indice) {
        IndiceRecente = Util.parseDoubleToXML(indice);
    }

    public void setIndiceRecente(Double indice) {
        setIndiceRecente(numero(indice));
    }

    private static double numero(Double indice) {
        if (indice == null) {
            throw new NumberFormatException("Índice não numérico.");
        }
        return indice;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        UnidadeMedida = unidadeMedida;
    }
}
