/*
 * Groups the indicators of one program under its number. The indicator list exists from
 * construction and is filled through its getter. The operation stays null unless setOperacao is
 * called.
 */
package syriria.ppl.xml.cadastroplanejamento;

import java.util.ArrayList;
import java.util.List;
import syriria.CadastroSyriria;
import syriria.ppl.xml.Operacao;

/**
 * Indicadores de um programa e, quando é o caso, a operação (inclusão).
 */
public class CadastroIndicadores_ implements CadastroSyriria {

    private String NumeroPrograma;
    private List<Indicador_> Indicador = new ArrayList<Indicador_>();
    /**
     * Null means no operation is given for this group.
     */
    private Operacao Operacao;

    public void setNumeroPrograma(String numero) {
        NumeroPrograma = numero;
    }

    public List<Indicador_> getIndicador() {
        return Indicador;
    }

    public void setOperacao(Operacao operacao) {
        Operacao = operacao;
    }

    /**
     * Text meant for display; it depends only on the program number.
     */
    @Override
    public String toString() {
        return "Indicadores do programa " + NumeroPrograma;
    }
}
