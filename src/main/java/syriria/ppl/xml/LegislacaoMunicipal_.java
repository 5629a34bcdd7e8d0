package syriria.ppl.xml;

/**
 * Lei ou decreto: número ("numero/ano"), datas de publicação e vigência e o tipo (atributo).
 */
public class LegislacaoMunicipal_ {

    private Attribute Tipo;
    public String Numero;
    public String DataPublicacao;
    public String DataVigencia;

    public void setNumero(String numero) {
        Numero = numero;
    }

    public void setTipo(int tipo) {
        Tipo = new Attribute(String.valueOf(tipo));
    }

    /** Tipo dado pelo primeiro caractere do tipo de legislação do cadastro. */
    public void setTipo(char tipo) {
        Tipo = new Attribute(String.valueOf(tipo));
    }
}
