package syriria.ppl.xml;

import java.util.List;

/**
 * Programa da LOA (e do PPA): entidade, custo no ano, indicadores e ações.
 */
public interface ProgramaAnualInterface extends ProgramaCadastro, ProgramaInterface {

    void setCodigoPrograma(String codigo);

    Entidade_ getEntidadeOrcamentaria();

    double getCustoAnualPrograma();

    void setCustoAnualPrograma(double custo);

    List<IndicadorAnual_> getIndicadorAnual();
}
