package syriria.ppl.xml;

/**
 * Programa com metas em no máximo um ano do PPA.
 */
public class ProgramaNaoContinuado_ extends ProgramaAnual_ {
}
