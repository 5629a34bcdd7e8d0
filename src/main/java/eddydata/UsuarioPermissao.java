package eddydata;

/** Permissões do usuário (escrita pela parte da janela principal). */
public class UsuarioPermissao {
}
