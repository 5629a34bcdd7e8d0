/*
 * Builds the root of a PPA document. The summary is kept as two flat fields that are filled
 * together by setSumario rather than as a separate object. Declaring a negative return clears the
 * law and the content, so such a document carries only the descriptor and the declaration text.
 */
package syriria.ppl.xml.ppa;

import componente.Util;
import java.util.ArrayList;
import java.util.List;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.Descritor_;
import syriria.ppl.xml.LegislacaoMunicipal_;

/**
 * Raiz do PPA (inicial ou atualizado): descritor, lei, sumário (quantidade de programas e custo
 * total nos quatro anos) e os programas com as suas ações, ou só a declaração negativa.
 */
public class PPA_ {

    private Attribute xmlns = new Attribute("http://www.tce.sp.gov.br/syriria/xml/ppa");
    private Attribute xmlns_aux = new Attribute("http://www.tce.sp.gov.br/syriria/xml/auxiliar");
    private Attribute xmlns_gen = new Attribute("http://www.tce.sp.gov.br/syriria/xml/generico");
    private Attribute xmlns_xsi = new Attribute("http://www.w3.org/2001/XMLSchema-instance");
    /**
     * Set in the constructor from the year and the updated flag.
     */
    private Attribute xsi_schemaLocation;

    private Descritor_ Descritor = new Descritor_();
    private LegislacaoMunicipal_ Legislacao = new LegislacaoMunicipal_();
    /**
     * QuantidadeProgramas and DespesaTotalProgramas both stay null until setSumario is called.
     */
    private Integer QuantidadeProgramas;
    private String DespesaTotalProgramas;
    private List PPAConteudo = new ArrayList();
    private String DeclaracaoNegativa;

    public PPA_(int ano, boolean atualizado) {
        // Uses the masculine ATUALIZADO_ suffix, unlike the LDO and LOA roots. For example, 2026
        // updated gives SYRIRIA_PPAATUALIZADO_2026_A.XSD.
        xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/ppa ../ppa/SYRIRIA_PPA" + (atualizado ? "ATUALIZADO_" : "INICIAL_")
                + ano + "_A.XSD");
    }

    public Descritor_ getDescritor() {
        return Descritor;
    }

    public LegislacaoMunicipal_ getLegislacao() {
        return Legislacao;
    }

    public List getPPAConteudo() {
        return PPAConteudo;
    }

    /**
     * Sets both summary values in one call; the total is stored as XML text through
     * Util.parseDoubleToXML.
     */
    public void setSumario(int quantidadeProgramas, double despesaTotal) {
        QuantidadeProgramas = quantidadeProgramas;
        DespesaTotalProgramas = Util.parseDoubleToXML(despesaTotal);
    }

    /** Só o descritor e a declaração. */
    public void setDeclaracaoNegativa(String declaracao) {
        DeclaracaoNegativa = declaracao;
        // After this call getLegislacao and getPPAConteudo return null, so adding programs to the
        // content afterwards throws NullPointerException. The call order matters: fill content
        // only when no declaration is set.
        Legislacao = null;
        PPAConteudo = null;
    }
}
