package syriria.contascorrentes.xml;

import java.util.ArrayList;
import java.util.List;
import syriria.BalanceteSyriria;
import syriria.contascorrentes.ContaCorrente;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.DescritorContabil_;

/**
 * Raiz do balancete de contas correntes: o descritor e os itens de conta corrente do mês.
 */
public class DetalheMovimentoMensal_ implements BalanceteSyriria {

    private Attribute xmlns = new Attribute("http://www.tce.sp.gov.br/syriria/xml/dadoscontabeis");
    private Attribute xmlns_aux = new Attribute("http://www.tce.sp.gov.br/syriria/xml/auxiliar");
    private Attribute xmlns_gen = new Attribute("http://www.tce.sp.gov.br/syriria/xml/generico");
    private Attribute xmlns_xsi = new Attribute("http://www.w3.org/2001/XMLSchema-instance");
    private Attribute xsi_schemaLocation;

    private DescritorContabil_ Descritor = new DescritorContabil_();
    private List<ContaCorrente> ContasCorrentes = new ArrayList<ContaCorrente>();

    public DetalheMovimentoMensal_(int id_exercicio, String subver) {
        xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/dadoscontabeis ../dadoscontabeis/SYRIRIA_CONTASCORRENTES_"
                + id_exercicio + "_" + subver + ".XSD");
    }

    @Override
    public DescritorContabil_ getDescritor() {
        return Descritor;
    }

    public List<ContaCorrente> getContasCorrentes() {
        return ContasCorrentes;
    }

    /** Lido pelo XStream (que não roda os inicializadores), um mês sem itens volta com a lista vazia. */
    private Object readResolve() {
        if (ContasCorrentes == null) {
            ContasCorrentes = new ArrayList<ContaCorrente>();
        }
        return this;
    }
}
