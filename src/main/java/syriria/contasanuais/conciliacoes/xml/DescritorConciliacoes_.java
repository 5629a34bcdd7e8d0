/*
 * The descriptor's fields are public and set directly by callers; AnoReferencia alone is nullable.
 */
package syriria.contasanuais.conciliacoes.xml;

/**
 * Descritor das conciliações bancárias do mês.
 */
public class DescritorConciliacoes_ {

    public int AnoExercicio;
    public Integer AnoReferencia;
    public String TipoDocumento;
    public int Entidade;
    public int Municipio;
    public String DataCriacaoXML;
    public int MesExercicio;
}
