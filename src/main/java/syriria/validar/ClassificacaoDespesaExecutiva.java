package syriria.validar;

import componente.Util;

/**
 * Valida a classificação da despesa (os oito primeiros dígitos) pela tabela do tribunal. A
 * tabela disponível é a de 2013, usada para todos os exercícios e subversões.
 */
public class ClassificacaoDespesaExecutiva {

    private static ClassificacaoDespesaExecutiva2013 tabela;

    public static boolean isDespesaValida(String id_despesa, int id_exercicio, String subver) {
        Integer codigo = oitoDigitos(id_despesa);
        if (codigo == null) {
            return false;
        }
        synchronized (ClassificacaoDespesaExecutiva.class) {
            if (tabela == null) {
                tabela = new ClassificacaoDespesaExecutiva2013();
            }
        }
        return tabela.contains(codigo);
    }

    /** Os oito primeiros dígitos do código (pontos ignorados), ou null quando não há oito. */
    static Integer oitoDigitos(String codigo) {
        if (codigo == null) {
            return null;
        }
        String s = Util.desmascarar(". ", codigo);
        if (s.length() < 8 || !s.substring(0, 8).matches("\\d{8}")) {
            return null;
        }
        return Integer.valueOf(s.substring(0, 8));
    }
}
