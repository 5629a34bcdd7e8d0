/*
 * Builds the root of an LDO document. The namespace attributes are fixed, and the constructor
 * derives the schema location from the year and from whether the document is initial or updated.
 * Descriptor, law, summary and content start as empty objects, so each getter returns a usable
 * instance before any setter runs; the setters replace those objects wholesale.
 */
package syriria.ppl.xml.ldo;

import java.util.ArrayList;
import java.util.List;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.Descritor_;
import syriria.ppl.xml.LegislacaoMunicipal_;

/**
 * Raiz da LDO (inicial ou atualizada): descritor, lei, sumário e conteúdo, ou só a declaração
 * negativa.
 */
public class LDO_ {

    private Attribute xmlns = new Attribute("http://www.tce.sp.gov.br/syriria/xml/ldo");
    private Attribute xmlns_aux = new Attribute("http://www.tce.sp.gov.br/syriria/xml/auxiliar");
    private Attribute xmlns_gen = new Attribute("http://www.tce.sp.gov.br/syriria/xml/generico");
    private Attribute xmlns_xsi = new Attribute("http://www.w3.org/2001/XMLSchema-instance");
    /**
     * Left unset by its declaration because it needs the constructor's year and flag.
     */
    private Attribute xsi_schemaLocation;

    private Descritor_ Descritor = new Descritor_();
    private LegislacaoMunicipal_ Legislacao = new LegislacaoMunicipal_();
    private SumarioLDO_ SumarioLDO = new SumarioLDO_();
    /**
     * A raw List, so any element type is accepted without a compile-time check.
     */
    private List LDOConteudo = new ArrayList();
    private String DeclaracaoNegativa;

    public LDO_(int ano, boolean atualizado) {
        // Example: ano 2026 with atualizado true gives a location ending in
        // SYRIRIA_LDOATUALIZADA_2026_A.XSD; with false the middle part becomes INICIAL_.
        xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/ldo ../ldo/SYRIRIA_LDO" + (atualizado ? "ATUALIZADA_" : "INICIAL_")
                + ano + "_A.XSD");
    }

    public Descritor_ getDescritor() {
        return Descritor;
    }

    public LegislacaoMunicipal_ getLegislacao() {
        return Legislacao;
    }

    public void setLegislacao(LegislacaoMunicipal_ legislacao) {
        Legislacao = legislacao;
    }

    public SumarioLDO_ getSumarioLDO() {
        return SumarioLDO;
    }

    public void setSumarioLDO(SumarioLDO_ sumario) {
        SumarioLDO = sumario;
    }

    public List getLDOConteudo() {
        return LDOConteudo;
    }

    public void setLDOConteudo(List conteudo) {
        LDOConteudo = conteudo;
    }

    /**
     * Unlike PPA_, setting the negative declaration here leaves the law, summary and content
     * untouched.
     */
    public void setDeclaracaoNegativa(String declaracao) {
        DeclaracaoNegativa = declaracao;
    }
}
