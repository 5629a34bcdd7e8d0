/*
 * Holds the data shared by LOA and PPA programs: code, budget entity, annual cost, indicators and
 * actions. The entity and both lists are created with the object and returned live, so callers
 * fill them in place. The cost is kept as XML decimal text and turned back into a double on read.
 * getOrdem returns 1, the lowest order in this document; QuadroAnexo18_ returns 2.
 */
package syriria.ppl.xml;

import componente.Util;
import java.util.ArrayList;
import java.util.List;
import syriria.CadastroSyriria;
import syriria.CadastroSyririaOrdenado;

/**
 * Programa na LOA ou no PPA: código, entidade orçamentária, custo no ano, indicadores e ações.
 * Os programas vêm antes dos demais quadros do conteúdo.
 */
public abstract class ProgramaAnual_ implements ProgramaAnualInterface, CadastroSyririaOrdenado, CadastroSyriria {

    private String CodigoPrograma;
    private Entidade_ EntidadeOrcamentaria = new Entidade_();
    /**
     * Starts as the formatted text of zero, so a program with no cost set still reads 0.0.
     */
    private String CustoAnualPrograma = Util.parseDoubleToXML(0);
    private List<IndicadorAnual_> IndicadorAnual = new ArrayList<IndicadorAnual_>();
    private List<AcaoCadastro> Acoes = new ArrayList<AcaoCadastro>();

    @Override
    public String getCodigoPrograma() {
        return CodigoPrograma;
    }

    @Override
    public void setCodigoPrograma(String codigo) {
        CodigoPrograma = codigo;
    }

    @Override
    public Entidade_ getEntidadeOrcamentaria() {
        return EntidadeOrcamentaria;
    }

    @Override
    public double getCustoAnualPrograma() {
        // Parses the stored text on every call, so the value read is the formatted value, not the
        // double that was originally set.
        return Util.extrairDouble(CustoAnualPrograma);
    }

    @Override
    public void setCustoAnualPrograma(double custo) {
        CustoAnualPrograma = Util.parseDoubleToXML(custo);
    }

    /**
     * Returns the list itself, not a copy; adding to it changes the program.
     */
    @Override
    public List<IndicadorAnual_> getIndicadorAnual() {
        return IndicadorAnual;
    }

    @Override
    public List<AcaoCadastro> getAcoes() {
        return Acoes;
    }

    @Override
    public int getOrdem() {
        return 1;
    }

    @Override
    public String toString() {
        return "Programa " + CodigoPrograma;
    }
}
