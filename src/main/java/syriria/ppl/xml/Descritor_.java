package syriria.ppl.xml;

/**
 * Descritor dos documentos: exercício, tipo do documento, entidade (código do tribunal),
 * município (código SIAFI), data de criação e, quando informado, o mês.
 */
public class Descritor_ {

    public int AnoExercicio;
    public String TipoDocumento;
    public int Entidade;
    public int Municipio;
    public String DataCriacaoXML;
    public Integer MesExercicio;

    public Integer getMesExercicio() {
        return MesExercicio;
    }
}
