package dallelix.xml;

/**
 * Membro explícito de uma dimensão no segmento do contexto: o atributo (tipo), o eixo
 * (dimensão) e o membro.
 */
public class FieldValue {

    private final String type;
    private final String dimension;
    private final String value;

    public FieldValue(String type, String dimension, String value) {
        this.type = type;
        this.dimension = dimension;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getDimension() {
        return dimension;
    }

    public String getValue() {
        return value;
    }
}
