package syriria.validar;

/**
 * Valida a classificação da receita (oito dígitos) pela tabela do tribunal. A tabela disponível
 * é a de 2016, usada para todos os exercícios e subversões.
 */
public class ClassificacaoReceita {

    private static ClassificacaoReceita2016 tabela;

    public static boolean isReceitaValida(String id_receita, int id_exercicio, String subver) {
        Integer codigo = ClassificacaoDespesaExecutiva.oitoDigitos(id_receita);
        if (codigo == null) {
            return false;
        }
        synchronized (ClassificacaoReceita.class) {
            if (tabela == null) {
                tabela = new ClassificacaoReceita2016();
            }
        }
        return tabela.contains(codigo);
    }
}
