package syriria.contasanuais.balanco.xml;

/**
 * Descritor dos documentos anuais: exercício (ano da geração), tipo, entidade, município, data
 * de criação e o ano de referência (o exercício anterior).
 */
public class DescritorContasAnuais_ {

    public int AnoExercicio;
    public String TipoDocumento;
    public int Entidade;
    public int Municipio;
    public String DataCriacaoXML;
    public int AnoReferencia;
}
