/*
 * Pairs the bidding modality code with a bidding number that has passed validation, and renders
 * them as "code:number".
 */
package syriria.contascorrentes.xml;

import syriria.validar.NumeroLicitacao;

/**
 * Modalidade e número da licitação de um empenho.
 */
public class DespesaComLicitacao_ {

    private String CodigoComLicitacao;
    private String NumeroLicitacao;

    public void setCodigoComLicitacao(String codigo) {
        CodigoComLicitacao = codigo;
    }

    public void setNumeroLicitacao(String numero) throws NumeroLicitacao.NumeroLicitacaoInvalido {
        // If validar throws, the stored number keeps its previous value.
        NumeroLicitacao = syriria.validar.NumeroLicitacao.validar(numero);
    }

    @Override
    public String toString() {
        return CodigoComLicitacao + ":" + NumeroLicitacao;
    }
}
