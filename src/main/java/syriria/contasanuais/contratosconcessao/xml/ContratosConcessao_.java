/*
 * Root object of the contracts XML, holding the namespace attributes, the descriptor, an optional
 * DeclaracaoNegativa and the list of contracts. The constructor fixes the schema location from the
 * exercise year, so only 2010, 2011 and 2012 can be built and any other year throws
 * UnsupportedOperationException.
 */
package syriria.contasanuais.contratosconcessao.xml;

import syriria.ppl.xml.Attribute;

import java.util.ArrayList;
import java.util.List;

public class ContratosConcessao_ {
    private Attribute xmlns_gen = new Attribute("http://www.tce.sp.gov.br/syriria/xml/generico");
    private Attribute xmlns_cont = new Attribute("http://www.tce.sp.gov.br/syriria/xml/contratosconcessao");
    private Attribute xmlns_xsi = new Attribute("http://www.w3.org/2001/XMLSchema-instance");
    private Attribute xsi_schemaLocation;

    private DescritorContratosConcessao_ Descritor = new DescritorContratosConcessao_();
    /**
     * Starts as null, and XStream leaves out null fields, so this element appears only when a
     * value is assigned.
     */
    public String DeclaracaoNegativa;
    private List<Contrato_> Entradas = new ArrayList<Contrato_>();
    /**
     * Marked transient so XStream does not write the year into the XML.
     */
    private transient int id_exercicio;

    public ContratosConcessao_(int id_exercicio) {
        this.id_exercicio = id_exercicio;

        // Each supported year points to its own schema file; a new year needs its own case here or
        // construction fails in the default branch.
        switch (id_exercicio) {
        case 2010:
            this.xsi_schemaLocation =
                new Attribute(
                    "http://www.tce.sp.gov.br/syriria/xml/contratosconcessao ../contratosconcessao/SYRIRIA_CONTRATOSCONCESSAO_2010_A.XSD");
        break;

        case 2011:
            this.xsi_schemaLocation =
                new Attribute(
                    "http://www.tce.sp.gov.br/syriria/xml/contratosconcessao ../contratosconcessao/SYRIRIA_CONTRATOSCONCESSAO_2011_A.XSD");
        break;

        case 2012:
            this.xsi_schemaLocation =
                new Attribute(
                    "http://www.tce.sp.gov.br/syriria/xml/contratosconcessao ../contratosconcessao/SYRIRIA_CONTRATOSCONCESSAO_2012_A.XSD");
        break;

        default:
            throw new UnsupportedOperationException("Exercício não suportado: " + id_exercicio);
        }
    }

    public DescritorContratosConcessao_ getDescritor() {
        return Descritor;
    }

    public void setDescritor(DescritorContratosConcessao_ Descritor) {
        this.Descritor = Descritor;
    }

    public List<Contrato_> getEntradas() {
        return Entradas;
    }

    public void setEntradas(List<Contrato_> Entradas) {
        this.Entradas = Entradas;
    }
}
