/*
 * Builds the root of a LOA document the same way the LDO root is built. Fixed namespace attributes
 * come first, then a schema location derived in the constructor. Descriptor, law, summary and an
 * empty raw content list exist from the start, so getters never return null unless a setter is
 * given null.
 */
package syriria.ppl.xml.loa;

import java.util.ArrayList;
import java.util.List;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.Descritor_;
import syriria.ppl.xml.LegislacaoMunicipal_;

/**
 * Raiz da LOA (inicial ou atualizada): descritor, lei, sumário e conteúdo, ou só a declaração
 * negativa.
 */
public class LOA_ {

    private Attribute xmlns = new Attribute("http://www.tce.sp.gov.br/syriria/xml/loa");
    private Attribute xmlns_aux = new Attribute("http://www.tce.sp.gov.br/syriria/xml/auxiliar");
    private Attribute xmlns_gen = new Attribute("http://www.tce.sp.gov.br/syriria/xml/generico");
    private Attribute xmlns_xsi = new Attribute("http://www.w3.org/2001/XMLSchema-instance");
    /**
     * Depends on the constructor arguments, so it is the only attribute without an initializer.
     */
    private Attribute xsi_schemaLocation;

    private Descritor_ Descritor = new Descritor_();
    private LegislacaoMunicipal_ Legislacao = new LegislacaoMunicipal_();
    private SumarioLOA_ SumarioLOA = new SumarioLOA_();
    /**
     * The raw type lets callers add any element type; nothing here checks what goes in.
     */
    private List LOAConteudo = new ArrayList();
    private String DeclaracaoNegativa;

    public LOA_(int ano, boolean atualizado) {
        // Example: ano 2025 with atualizado false ends the location in
        // SYRIRIA_LOAINICIAL_2025_A.XSD; with true it ends in ATUALIZADA_2025_A.XSD.
        xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/loa ../loa/SYRIRIA_LOA" + (atualizado ? "ATUALIZADA_" : "INICIAL_")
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

    public SumarioLOA_ getSumarioLOA() {
        return SumarioLOA;
    }

    public void setSumarioLOA(SumarioLOA_ sumario) {
        SumarioLOA = sumario;
    }

    public List getLOAConteudo() {
        return LOAConteudo;
    }

    public void setLOAConteudo(List conteudo) {
        LOAConteudo = conteudo;
    }

    /**
     * Only stores the text. The law, summary and content keep their current values, unlike
     * PPA_.setDeclaracaoNegativa.
     */
    public void setDeclaracaoNegativa(String declaracao) {
        DeclaracaoNegativa = declaracao;
    }
}
