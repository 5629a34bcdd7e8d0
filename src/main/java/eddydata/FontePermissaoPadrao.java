package eddydata;

import componente.Acesso;
import componente.EddyDataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Permissões de um perfil, lidas de USUARIO_PERFIL_PERMISSAO: por caminho da árvore, a ação
 * dada ('S' acesso, 'C' consulta ...). Caminho sem linha = 'N' (sem acesso).
 */
public class FontePermissaoPadrao {

    private final Map<String, Character> permissoes = new HashMap<String, Character>();

    public FontePermissaoPadrao(Acesso acesso, int perfil) {
        EddyDataSource.Query q = acesso.newQuery("SELECT CAMINHO, ACAO FROM USUARIO_PERFIL_PERMISSAO WHERE ID_PERFIL = " + perfil);
        while (q.next()) {
            String acao = q.getString("ACAO");
            permissoes.put(q.getString("CAMINHO"), acao == null || acao.isEmpty() ? 'N' : acao.charAt(0));
        }
    }

    public char obterPermissao(String caminho) {
        Character c = permissoes.get(caminho);
        return c == null ? 'N' : c;
    }
}
