package dallelix.xml;

/**
 * Contexto XBRL: identificador ("C0001"...), entidade com o segmento e o período, que é o
 * instante 31/12 do exercício ou o exercício inteiro.
 */
public class Context {

    private final String id;
    private final Entity entity;
    private final String inicio;
    private final String fim;

    /** Com inicio nulo o período é o instante fim. */
    public Context(String id, Entity entity, String inicio, String fim) {
        this.id = id;
        this.entity = entity;
        this.inicio = inicio;
        this.fim = fim;
    }

    public String getId() {
        return id;
    }

    public Entity getEntity() {
        return entity;
    }

    public String getInicio() {
        return inicio;
    }

    public String getFim() {
        return fim;
    }

    /** Os membros do segmento, para o relatório. */
    public String getDescricao() {
        StringBuilder s = new StringBuilder();
        for (FieldValue f : entity.getSegment()) {
            s.append(s.length() == 0 ? "" : " / ").append(f.getValue().replace("dallelix-dim:", "").replace("Member", ""));
        }
        return s.toString();
    }
}
