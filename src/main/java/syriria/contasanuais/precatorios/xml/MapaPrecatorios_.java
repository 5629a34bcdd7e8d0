/*
 * Holds one year's map for XML output: three fixed namespace attributes, a schema location chosen
 * by the year, a descriptor, a negative-declaration text and a list of entries. Only the
 * constructor sets the year and the schema location, and it rejects years that have no schema, so
 * every instance has a schema location. Everything else goes through plain getters and setters
 * that hand back the stored objects themselves.
 */
package syriria.contasanuais.precatorios.xml;

import syriria.ppl.xml.Attribute;

import java.util.ArrayList;
import java.util.List;

public class MapaPrecatorios_
{    
    /**
     * The namespace values are fixed at construction and have no setters.
     */
    private Attribute xmlns_prec    = new Attribute( "http://www.tce.sp.gov.br/syriria/xml/precatorios");
    private Attribute xmlns_gen     = new Attribute( "http://www.tce.sp.gov.br/syriria/xml/generico");
    private Attribute xmlns_xsi     = new Attribute( "http://www.w3.org/2001/XMLSchema-instance");    
    
    private Attribute xsi_schemaLocation;
    
    /**
     * Starts as a new empty descriptor, so getDescritor returns null only if setDescritor was
     * given null.
     */
    private DescritorMapaPrecatorios_ Descritor = new DescritorMapaPrecatorios_();
    /**
     * Stays null until setDeclaracaoNegativa is called.
     */
    private String DeclaracaoNegativa;    
    /**
     * A raw list with no element type, so nothing checks what is added. getEntradas returns this
     * same list, so callers can add entries to it in place.
     */
    private List Entradas = new ArrayList();
    
    /**
     * Used only to pick the schema; transient marks it to be left out when the object is
     * serialized.
     */
    private transient int id_exercicio;
    
    public MapaPrecatorios_( int id_exercicio)
    {        
        this.id_exercicio = id_exercicio;
        
        // Each supported year points to its own XSD. For example, 2013 gives
        // SYRIRIA_PRECATORIOS_2013_A.XSD. Any year outside 2010–2016 throws, so adding a year means
        // adding a case here.
        switch( this.id_exercicio)
        {
            case 2010: this.xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/precatorios ../precatorios/SYRIRIA_PRECATORIOS_2010_A.XSD");
                break;
            case 2011: this.xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/precatorios ../precatorios/SYRIRIA_PRECATORIOS_2011_A.XSD");
                break;
            case 2012: this.xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/precatorios ../precatorios/SYRIRIA_PRECATORIOS_2012_A.XSD");
                break;
            case 2013: this.xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/precatorios ../precatorios/SYRIRIA_PRECATORIOS_2013_A.XSD");
                break;
            case 2014: this.xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/precatorios ../precatorios/SYRIRIA_PRECATORIOS_2014_A.XSD");
                break;
            case 2015: this.xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/precatorios ../precatorios/SYRIRIA_PRECATORIOS_2015_A.XSD");
                break;
            case 2016: this.xsi_schemaLocation = new Attribute("http://www.tce.sp.gov.br/syriria/xml/precatorios ../precatorios/SYRIRIA_PRECATORIOS_2016_A.XSD");
                break;
            default: throw new UnsupportedOperationException("Exercício não suportado: "+this.id_exercicio);
        }
    }

    public DescritorMapaPrecatorios_ getDescritor() 
    {
        return Descritor;
    }

    public void setDescritor( DescritorMapaPrecatorios_ Descritor) 
    {
        this.Descritor = Descritor;
    }

    public String getDeclaracaoNegativa() 
    {
        return DeclaracaoNegativa;
    }

    public void setDeclaracaoNegativa( String DeclaracaoNegativa) 
    {
        this.DeclaracaoNegativa = DeclaracaoNegativa;
    }        

    public List getEntradas() 
    {
        return Entradas;
    }

    public void setEntradas( List Entradas) 
    {
        this.Entradas = Entradas;
    }
}
