package contabil.pagamento;

import componente.Acesso;

/**
 * Anulação de pagamento extra-orçamentário: o formulário de PagtoExtraCad com valor negativo,
 * ANULACAO = 'S' e contabilização PEA (estorno do evento PGE, valor devolvido à conta).
 */
public class PagtoExtraAnulaCad extends PagtoExtraCad {

    public PagtoExtraAnulaCad(Acesso acesso, String[] chave_valor) {
        super(acesso, chave_valor, true);
    }
}
