package syriria.ppl.xml;

/**
 * Número e tipo da ação de governo; o tipo é o primeiro dígito do código do projeto/atividade
 * (1 projeto, 2 atividade, 0 operação especial).
 */
public class AcaoGoverno_ {

    private int NumeroAcao;
    private String TipoAcao;

    public int getNumeroAcao() {
        return NumeroAcao;
    }

    public void setNumeroAcao(int numeroAcao) {
        NumeroAcao = numeroAcao;
    }

    public void setTipoAcao(String id_projeto) {
        TipoAcao = id_projeto == null || id_projeto.isEmpty() ? null : id_projeto.substring(0, 1);
    }
}
