/*
 * Gathers the parts of the XBRL document for one fiscal year. The year is fixed at construction,
 * while the schema reference, contexts, unit and facts are set afterwards and stay null until
 * their setters are called. The lists are stored by reference, so later changes made through them
 * are seen here.
 */
package dallelix.xml;

import java.util.List;

/**
 * Documento XBRL da declaração de contas anuais do exercício: referência ao esquema, contextos,
 * unidade e fatos.
 */
public class Xbrl {

    private final int exercicio;
    private SchemaRef schemaRef;
    private List<Context> contexts;
    private Unit unit;
    private List<DallelixCor> dallelixCors;

    public Xbrl(int exercicio) {
        this.exercicio = exercicio;
    }

    public int getExercicio() {
        return exercicio;
    }

    public SchemaRef getSchemaRef() {
        return schemaRef;
    }

    public void setSchemaRef(SchemaRef schemaRef) {
        this.schemaRef = schemaRef;
    }

    public List<Context> getContexts() {
        return contexts;
    }

    public void setContexts(List<Context> contexts) {
        this.contexts = contexts;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public List<DallelixCor> getDallelixCors() {
        return dallelixCors;
    }

    public void setDallelixCors(List<DallelixCor> dallelixCors) {
        this.dallelixCors = dallelixCors;
    }
}
