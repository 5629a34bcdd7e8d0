package dallelix.xml;

import syriria.ppl.xml.Attribute;

/**
 * Referência ao esquema da taxonomia (link:schemaRef): tipo e endereço.
 */
public class SchemaRef {

    private final Attribute type;
    private final Attribute href;

    public SchemaRef(Attribute type, Attribute href) {
        this.type = type;
        this.href = href;
    }

    public Attribute getType() {
        return type;
    }

    public Attribute getHref() {
        return href;
    }
}
