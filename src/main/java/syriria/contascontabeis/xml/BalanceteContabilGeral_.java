/*
 * Holds a general accounting balance for XML output: fixed namespace attributes, a schema location
 * built from year and subversion, a descriptor and a list of monthly movements. The two-argument
 * constructor is for new balances and checks the year. The no-argument constructor leaves year,
 * subversion, schema location and movement list unset, and readResolve supplies an empty list
 * after deserialization. clonar copies year, subversion and schema location, and deep-copies the
 * movements by calling clonar on each one.
 */
package syriria.contascontabeis.xml;

import syriria.BalanceteSyriria;
import syriria.ppl.xml.Attribute;
import syriria.ppl.xml.DescritorContabil_;

import java.util.ArrayList;

public class BalanceteContabilGeral_ implements BalanceteSyriria
{
    private Attribute xmlns        = new Attribute( "http://www.tce.sp.gov.br/syriria/xml/dadoscontabeis");
    
    private Attribute xmlns_aux    = new Attribute( "http://www.tce.sp.gov.br/syriria/xml/auxiliar");
    
    private Attribute xmlns_gen    = new Attribute( "http://www.tce.sp.gov.br/syriria/xml/generico");
    
    private Attribute xmlns_xsi    = new Attribute( "http://www.w3.org/2001/XMLSchema-instance");
    
    /**
     * Public, unlike the other attributes; it stays null when the no-argument constructor is used.
     */
    public Attribute xsi_schemaLocation;
    
    private DescritorContabil_ Descritor = new DescritorContabil_();    
    
    /**
     * Null until it is set or until readResolve runs; clonar needs it to be non-null.
     */
    private ArrayList<MovimentoMensal_> MovimentoContabil;
    
    private transient int id_exercicio;
    private transient String subver;
    
    public BalanceteContabilGeral_()
    {                
        /* Construtor generico */
    }
    
    public BalanceteContabilGeral_( int id_exercicio, String subver)
    {
        // Only 2010 through 2016 are accepted; any other year throws before any field is assigned.
        if( id_exercicio>=2010 && id_exercicio<=2016)
        {
            this.id_exercicio = id_exercicio;                    
            this.subver= subver;
            
            // The file name is built from year and subversion. For example, 2014 and "A" give
            // SYRIRIA_CONTASCONTABEIS_2014_A.XSD.
            this.xsi_schemaLocation = new Attribute( "http://www.tce.sp.gov.br/syriria/xml/dadoscontabeis ../dadoscontabeis/SYRIRIA_CONTASCONTABEIS_"+id_exercicio+"_"+subver+".XSD");
        }
        else
        {
            throw new UnsupportedOperationException("Exercício não suportado: "+id_exercicio);
        }
    }

    @Override
    public DescritorContabil_ getDescritor()
    {
        return Descritor;
    }

    public void setDescritor( DescritorContabil_ Descritor)
    {
        this.Descritor = Descritor;
    }        

    public ArrayList <MovimentoMensal_> getMovimentoContabil()
    {
        return MovimentoContabil;
    }                

    public void setMovimentoContabil( ArrayList<MovimentoMensal_> MovimentoContabil) 
    {
        this.MovimentoContabil = MovimentoContabil;
    }

    /** Lido pelo XStream, um balancete sem contas volta com a lista vazia. */
    private Object readResolve()
    {
        if( MovimentoContabil==null) MovimentoContabil = new ArrayList<MovimentoMensal_>();
        return this;
    }
    
    public BalanceteContabilGeral_ clonar() 
    {
        BalanceteContabilGeral_ clone = new BalanceteContabilGeral_();
        clone.id_exercicio = id_exercicio;
        clone.subver = subver;
        // The clone shares this same Attribute object, not a copy.
        clone.xsi_schemaLocation = xsi_schemaLocation;
        
        clone.setMovimentoContabil( new ArrayList());
        // ensureCapacity only pre-sizes the new list so it does not regrow during the copy loop.
        clone.getMovimentoContabil().ensureCapacity(MovimentoContabil.size());
        
        for( MovimentoMensal_ mm:MovimentoContabil) clone.getMovimentoContabil().add(mm.clonar());                
        
        return clone;
    }
}
