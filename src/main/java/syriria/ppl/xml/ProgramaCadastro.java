package syriria.ppl.xml;

/**
 * Programa das peças de planejamento, levado ao cadastro unificado.
 */
public interface ProgramaCadastro {

    String getCodigoPrograma();
}
