package syriria.ppl.xml;

/**
 * Programa com metas em mais de um ano do PPA.
 */
public class ProgramaContinuadoAnual_ extends ProgramaAnual_ {

    /** Tipo de programa do cadastro unificado para os programas do PPA (plurianual). */
    public static final int TipoProgramaPlurianual = 1;
}
