package syriria.ppl.xml;

import syriria.CadastroSyriria;

/**
 * Ação no cadastro unificado: número e tipo, meta (indicador), nome e unidade de medida.
 */
public class Acao_ implements CadastroSyriria {

    private AcaoGoverno_ AcaoGoverno = new AcaoGoverno_();
    private String MetaAcao;
    private String NomeAcao;
    private String UnidadeMedidaAcao;

    public AcaoGoverno_ getAcaoGoverno() {
        return AcaoGoverno;
    }

    public void setMetaAcao(String metaAcao) {
        MetaAcao = metaAcao;
    }

    public String getNomeAcao() {
        return NomeAcao;
    }

    public void setNomeAcao(String nomeAcao) {
        NomeAcao = nomeAcao;
    }

    public void setUnidadeMedidaAcao(String unidadeMedidaAcao) {
        UnidadeMedidaAcao = unidadeMedidaAcao;
    }

    /** Identifica a ação nos arquivos já enviados: o número da ação. */
    public String getId() {
        return String.valueOf(AcaoGoverno.getNumeroAcao());
    }

    @Override
    public String toString() {
        return "Ação " + getId() + " - " + NomeAcao;
    }
}
