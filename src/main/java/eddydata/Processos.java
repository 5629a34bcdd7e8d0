package eddydata;

import java.util.ArrayList;
import java.util.List;

/**
 * Registro dos processos em andamento.
 */
public class Processos {

    private final List<Processo> processos = new ArrayList<Processo>();

    public void addProcesso(Processo p) {
        processos.add(p);
    }

    /** Tira o processo do registro; false quando ele não estava registrado. */
    public boolean removeProcesso(Processo p) {
        return processos.remove(p);
    }

    public int getNumeroProcessos() {
        return processos.size();
    }

    /** Tira do registro todos os processos (a tela principal vai ser fechada). */
    public void eliminarTodosProcessos() {
        for (Processo p : new ArrayList<Processo>(processos)) {
            removeProcesso(p);
        }
    }
}
