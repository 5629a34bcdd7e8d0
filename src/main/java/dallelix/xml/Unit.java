/*
 * Holds the unit of the XBRL values: its id attribute and the measure text, both fixed at
 * construction.
 */
package dallelix.xml;

import syriria.ppl.xml.Attribute;

/**
 * Unidade dos valores (xbrli:unit): identificador e medida.
 */
public class Unit {

    private final Attribute id;
    private final String measure;

    public Unit(Attribute id, String measure) {
        this.id = id;
        this.measure = measure;
    }

    public Attribute getId() {
        return id;
    }

    public String getMeasure() {
        return measure;
    }
}
