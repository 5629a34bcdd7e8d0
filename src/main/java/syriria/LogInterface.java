package syriria;

import contabil.TipoItemLog;

/**
 * Destino do log das exportações e validações: cada item tem um título (texto ou a Solucao
 * proposta), a mensagem, o detalhe opcional e a gravidade.
 */
public interface LogInterface {

    void addLogItem(Object titulo, String mensagem, TipoItemLog tipo);

    void addLogItem(Object titulo, String mensagem, String detalhe, TipoItemLog tipo);
}
