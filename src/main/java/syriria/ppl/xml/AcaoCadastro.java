package syriria.ppl.xml;

/**
 * Ação de um programa das peças de planejamento, levada ao cadastro unificado.
 */
public interface AcaoCadastro {

    /** Código da ação (ID_PROJETO sem pontos). */
    int getNumeroAcao();
}
