package syriria.ppl.xml;

/**
 * Lei ou decreto do cadastro unificado, sempre com as datas de publicação e vigência.
 */
public class LegislacaoMunicipalComDatas_ {

    private Attribute Tipo;
    public String Numero;
    public String DataPublicacao;
    public String DataVigencia;

    public void setTipo(int tipo) {
        Tipo = new Attribute(String.valueOf(tipo));
    }
}
