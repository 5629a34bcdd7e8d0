/*
 * Holds one row of the annex 18 table. Each double setter formats its amount at once with
 * Util.parseDoubleToXML and keeps only the text, so the row keeps no numbers to read back. The law
 * is held as the object given, and any field not set stays null.
 */
package syriria.ppl.xml;

import componente.Util;

/**
 * Linha do quadro do anexo 18: créditos suplementares e especiais por fonte (anulação, excesso
 * de arrecadação e superávit), a finalidade e a lei que os autoriza.
 */
public class DemonstrativoAltOrcam_ {

    /**
     * Stored as the reference given, so later changes to that law object show in this row.
     */
    private LegislacaoMunicipal_ Legislacao;
    private String Finalidade;
    private String SuplementacaoAnulacao;
    private String SuplementacaoExcesso;
    private String SuplementacaoSuperavit;
    private String EspecialAnulacao;
    private String EspecialExcesso;
    private String EspecialSuperavit;

    public void setLegislacao(LegislacaoMunicipal_ legislacao) {
        Legislacao = legislacao;
    }

    public void setFinalidade(String finalidade) {
        Finalidade = finalidade;
    }

    /**
     * The other five amount setters below work the same way: the value is formatted as text once,
     * on set.
     */
    public void setSuplementacaoAnulacao(double v) {
        SuplementacaoAnulacao = Util.parseDoubleToXML(v);
    }

    public void setSuplementacaoExcesso(double v) {
        SuplementacaoExcesso = Util.parseDoubleToXML(v);
    }

    public void setSuplementacaoSuperavit(double v) {
        SuplementacaoSuperavit = Util.parseDoubleToXML(v);
    }

    public void setEspecialAnulacao(double v) {
        EspecialAnulacao = Util.parseDoubleToXML(v);
    }

    public void setEspecialExcesso(double v) {
        EspecialExcesso = Util.parseDoubleToXML(v);
    }

    public void setEspecialSuperavit(double v) {
        EspecialSuperavit = Util.parseDoubleToXML(v);
    }
}
