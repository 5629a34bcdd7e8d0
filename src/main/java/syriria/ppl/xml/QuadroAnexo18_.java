/*
 * Holds the annex 18 summary of the updated LOA: authorized supplement percentage, forecast
 * revenue, six totals and the rows of the table. Each double setter formats its value at once with
 * Util.parseDoubleToXML and keeps only the text. The rows are kept as the list given. getOrdem
 * returns 2, which puts this table after the programs, which return 1.
 */
package syriria.ppl.xml;

import componente.Util;
import java.util.List;
import syriria.CadastroSyririaOrdenado;

/**
 * Quadro do anexo 18 da LOA atualizada: percentual autorizado para suplementação, receita
 * prevista, os totais dos créditos e as linhas do demonstrativo. Vem depois dos programas.
 */
public class QuadroAnexo18_ implements CadastroSyririaOrdenado {

    private String PercentualAutorizadoSuplementacao;
    private String ReceitaPrevista;
    /**
     * Holds the caller's own list, so rows added to it after the call still show; it stays null
     * until set.
     */
    private List<DemonstrativoAltOrcam_> DemonstrativoAltOrcam;
    /**
     * The six totals are set apart from the rows; nothing here adds up the rows to fill them.
     */
    private String TotalSuplementacaoAnulacao;
    private String TotalSuplementacaoExcesso;
    private String TotalSuplementacaoSuperavit;
    private String TotalEspecialAnulacao;
    private String TotalEspecialExcesso;
    private String TotalEspecialSuperavit;

    public void setPercentualAutorizadoSuplementacao(double v) {
        PercentualAutorizadoSuplementacao = Util.parseDoubleToXML(v);
    }

    public void setReceitaPrevista(double v) {
        ReceitaPrevista = Util.parseDoubleToXML(v);
    }

    public void setDemonstrativoAltOrcam(List<DemonstrativoAltOrcam_> demonstrativo) {
        DemonstrativoAltOrcam = demonstrativo;
    }

    public void setTotalSuplementacaoAnulacao(double v) {
        TotalSuplementacaoAnulacao = Util.parseDoubleToXML(v);
    }

    public void setTotalSuplementacaoExcesso(double v) {
        TotalSuplementacaoExcesso = Util.parseDoubleToXML(v);
    }

    public void setTotalSuplementacaoSuperavit(double v) {
        TotalSuplementacaoSuperavit = Util.parseDoubleToXML(v);
    }

    public void setTotalEspecialAnulacao(double v) {
        TotalEspecialAnulacao = Util.parseDoubleToXML(v);
    }

    public void setTotalEspecialExcesso(double v) {
        TotalEspecialExcesso = Util.parseDoubleToXML(v);
    }

    public void setTotalEspecialSuperavit(double v) {
        TotalEspecialSuperavit = Util.parseDoubleToXML(v);
    }

    /**
     * Must stay above the 1 that ProgramaAnual_ returns so that the programs keep coming first.
     */
    @Override
    public int getOrdem() {
        return 2;
    }
}
