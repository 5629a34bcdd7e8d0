/*
 * Forms the root of the planning register. The namespace attributes are fixed at construction, and
 * the constructor builds the schema location from the year. The header is created with the object
 * and filled through getDescritor. The entries are any CadastroSyriria items supplied as a single
 * list.
 */
package syriria.ppl.xml.cadastroplanejamento;

import java.util.List;
import syriria.CadastroSyriria;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.DescritorPlanejamento_;

/**
 * Raiz do cadastro unificado do planejamento: o descritor e as entradas (leis, programas,
 * ações e indicadores).
 */
public class CadastroPlanejamento_ {

    /**
     * These Attribute fields are written as XML attributes, not elements.
     */
    private Attribute xmlns = new Attribute("http://www.tce.sp.gov.br/syriria/xml/cadastroplanejamento");
    private Attribute xmlns_aux = new Attribute("http://www.tce.sp.gov.br/syriria/xml/auxiliar");
    private Attribute xmlns_gen = new Attribute("http://www.tce.sp.gov.br/syriria/xml/generico");
    private Attribute xmlns_xsi = new Attribute("http://www.w3.org/2001/XMLSchema-instance");
    private Attribute xsi_schemaLocation;

    private DescritorPlanejamento_ Descritor = new DescritorPlanejamento_();
    /**
     * Null until setEntradas is called; the list given is kept as is, with no copy or sorting
     * here.
     */
    private List<CadastroSyriria> Entradas;

    /**
     * The year goes between the fixed schema path prefix and the _A.XSD suffix, so each year gets
     * its own schema file name.
     */
    public CadastroPlanejamento_(int ano) {
        xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/cadastroplanejamento ../cadastroplanejamento/SYRIRIA_CADASTROPLANEJAMENTO_"
                + ano + "_A.XSD");
    }

    public DescritorPlanejamento_ getDescritor() {
        return Descritor;
    }

    public List<CadastroSyriria> getEntradas() {
        return Entradas;
    }

    public void setEntradas(List<CadastroSyriria> entradas) {
        Entradas = entradas;
    }
}
