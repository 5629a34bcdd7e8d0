/*
 * Holds ten package-visible boolean flags, all false initially; it has no methods, so callers set
 * and read the fields directly.
 */
package contabil.abertura;

public class Elemento {
    boolean recurso = false;
    boolean aplicacao = false;
    boolean conta = false;
    boolean fornecedor = false;
    boolean fichaDespesa = false;
    boolean receita = false;
    boolean contrato = false;
    boolean empenho = false;
    boolean convenio = false;
    boolean dtpagto = false;
}
