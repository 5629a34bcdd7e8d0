package eddydata;

/**
 * Tarefa longa que roda em segundo plano e aparece no menu Processos enquanto roda.
 */
public interface Processo {

    /** Texto do item do menu Processos. */
    String getDescricao();

    /** Mostra a janela que acompanha a tarefa. */
    void exibirJanelaProcesso();
}
