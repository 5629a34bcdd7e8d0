package syriria.ppl.xml;

import java.util.List;

/**
 * Programa com as suas ações (a lista é a do próprio programa).
 */
public interface ProgramaInterface {

    List<AcaoCadastro> getAcoes();
}
