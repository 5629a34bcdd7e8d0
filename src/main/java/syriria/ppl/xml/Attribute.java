package syriria.ppl.xml;

/**
 * Valor escrito como atributo XML (namespaces, schemaLocation, Tipo, Modalidade...).
 * O AttributeConverter o grava e o lê como texto simples.
 */
public class Attribute {

    private final String valor;

    public Attribute(String valor) {
        this.valor = valor;
    }

    @Override
    public String toString() {
        return valor;
    }
}
