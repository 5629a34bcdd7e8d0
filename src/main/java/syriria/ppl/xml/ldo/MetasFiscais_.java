/*
 * Holds six annual fiscal targets as XML-ready text. Each setter takes a double and stores the
 * result of Util.parseDoubleToXML, so the fields keep formatted strings rather than numbers, and
 * no getter reads them back here.
 */
package syriria.ppl.xml.ldo;

import componente.Util;
import syriria.CadastroSyriria;
import syriria.CadastroSyririaOrdenado;

/**
 * Metas fiscais anuais da LDO (demonstrativo I do PPA); primeiro quadro do conteúdo.
 */
public class MetasFiscais_ implements CadastroSyririaOrdenado, CadastroSyriria {

    /**
     * All six fields stay null until their own setter runs.
     */
    private String MetasReceitasAnuais;
    private String MetasDespesasAnuais;
    private String ResultadoPrimario;
    private String ResultadoNominal;
    private String MontanteDaDividaFundada;
    private String MontanteDaDividaFlutuante;

    public void setMetasReceitasAnuais(double v) {
        MetasReceitasAnuais = Util.parseDoubleToXML(v);
    }

    public void setMetasDespesasAnuais(double v) {
        MetasDespesasAnuais = Util.parseDoubleToXML(v);
    }

    public void setResultadoPrimario(double v) {
        ResultadoPrimario = Util.parseDoubleToXML(v);
    }

    public void setResultadoNominal(double v) {
        ResultadoNominal = Util.parseDoubleToXML(v);
    }

    public void setMontanteDaDividaFundada(double v) {
        MontanteDaDividaFundada = Util.parseDoubleToXML(v);
    }

    public void setMontanteDaDividaFlutuante(double v) {
        MontanteDaDividaFlutuante = Util.parseDoubleToXML(v);
    }

    @Override
    public int getOrdem() {
        // Order 1 puts this block ahead of ListaProgramasPriorizados_, whose getOrdem returns 2.
        return 1;
    }
}
