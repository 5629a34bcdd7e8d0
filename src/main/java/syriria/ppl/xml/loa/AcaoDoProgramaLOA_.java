package syriria.ppl.xml.loa;

import componente.Util;
import syriria.ppl.xml.AcaoCadastro;
import syriria.ppl.xml.Entidade_;

/**
 * Ação de um programa na LOA: código, função, subfunção, entidade e a meta física com o custo
 * financeiro do ano.
 */
public class AcaoDoProgramaLOA_ implements AcaoCadastro {

    private int CodigoAcao;
    private String FuncaoGoverno;
    private String SubfuncaoGoverno;
    private Entidade_ EntidadeOrcamentaria = new Entidade_();
    private MetaFisicaCusto MFCFAno = new MetaFisicaCusto();

    public void setCodigoAcao(int codigoAcao) {
        CodigoAcao = codigoAcao;
    }

    @Override
    public int getNumeroAcao() {
        return CodigoAcao;
    }

    public void setFuncaoGoverno(String funcao) {
        FuncaoGoverno = funcao;
    }

    public void setSubfuncaoGoverno(String subfuncao) {
        SubfuncaoGoverno = subfuncao;
    }

    public Entidade_ getEntidadeOrcamentaria() {
        return EntidadeOrcamentaria;
    }

    public MetaFisicaCusto getMFCFAno() {
        return MFCFAno;
    }

    /** A ação na entidade: código da ação e órgão, UO e UE. */
    public String getId() {
        return CodigoAcao + "-" + EntidadeOrcamentaria.getId();
    }

    /** Quantidade da meta física e valor do custo financeiro. */
    public static class MetaFisicaCusto {

        private String QuantidadeMetaFisica = Util.parseDoubleToXML(0);
        private String ValorCustoFinanceiro = Util.parseDoubleToXML(0);

        public double getQuantidadeMetaFisica() {
            return Util.extrairDouble(QuantidadeMetaFisica);
        }

        public void setQuantidadeMetaFisica(double v) {
            QuantidadeMetaFisica = Util.parseDoubleToXML(v);
        }

        public double getValorCustoFinanceiro() {
            return Util.extrairDouble(ValorCustoFinanceiro);
        }

        public void setValorCustoFinanceiro(double v) {
            ValorCustoFinanceiro = Util.parseDoubleToXML(v);
        }
    }
}
