/*
 * Root object that XStream writes as the monthly bank reconciliation file. It holds four namespace
 * attributes, the descriptor, one Conciliacao_ per account, and an optional negative-declaration
 * text. Callers fill the descriptor and the list through the getters, which return the live
 * objects.
 */
package syriria.contasanuais.conciliacoes.xml;

import java.util.ArrayList;
import java.util.List;
import syriria.ppl.xml.Attribute;

/**
 * Raiz das conciliações bancárias mensais: o descritor e uma conciliação por conta, ou a
 * declaração negativa.
 */
public class ConciliacoesBancarias_ {

    private Attribute xmlns_cb = new Attribute("http://www.tce.sp.gov.br/syriria/xml/conciliacoesbancarias");
    private Attribute xmlns_gen = new Attribute("http://www.tce.sp.gov.br/syriria/xml/generico");
    private Attribute xmlns_xsi = new Attribute("http://www.w3.org/2001/XMLSchema-instance");
    private Attribute xsi_schemaLocation;

    private DescritorConciliacoes_ Descritor = new DescritorConciliacoes_();
    private List<Conciliacao_> Entradas = new ArrayList<Conciliacao_>();
    /**
     * Has only a setter and stays null unless a caller sets it.
     */
    private String DeclaracaoNegativa;

    /**
     * The year goes into the schema file name, so each exercise points at its own XSD with
     * subversion A.
     */
    public ConciliacoesBancarias_(int ano) {
        xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/conciliacoesbancarias "
                + "../conciliacoesbancarias/SYRIRIA_CONCILIACOESBANCARIAS_" + ano + "_A.XSD");
    }

    public DescritorConciliacoes_ getDescritor() {
        return Descritor;
    }

    public List<Conciliacao_> getEntradas() {
        return Entradas;
    }

    public void setDeclaracaoNegativa(String declaracao) {
        DeclaracaoNegativa = declaracao;
    }
}
