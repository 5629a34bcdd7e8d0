package eddydata.sql;

import componente.Acesso;

import java.util.Date;

/**
 * Funções de banco comuns aos sistemas.
 */
public class Funcao {

    /** Data e hora do servidor do banco. */
    public static Date getHorarioServidor(Acesso acesso) {
        return acesso.getHorarioServidor();
    }
}
