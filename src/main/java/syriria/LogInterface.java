package syriria;

import contabil.TipoItemLog;

/**
 * Destino do log das exportações e validações: cada item tem um título (texto ou a Solucao
 * proposta), a mensagem, o detalhe opcional e a gravidade.
 */
public interface LogInterface {

    void addLogItem(Object titulo, String mensagem, TipoItemLog tipo);

    void addLogItem(Object titulo, String mensagem, String detalhe, TipoItemLog tipo);

    /** Mostra a etapa em andamento. */
    void setAndamento(String andamento);

    /** Se a falha deve ser mostrada ao usuário numa mensagem (além de ficar no log). */
    boolean podeExibirErro();
}
