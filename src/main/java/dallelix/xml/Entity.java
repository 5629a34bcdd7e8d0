package dallelix.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Entidade do contexto: o código IBGE do município e os membros de dimensão do segmento.
 */
public class Entity {

    private final String identifier;
    private List<FieldValue> segment = new ArrayList<FieldValue>();

    public Entity(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<FieldValue> getSegment() {
        return segment;
    }

    public void setSegment(List<FieldValue> segment) {
        this.segment = segment;
    }
}
