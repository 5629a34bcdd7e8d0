package syriria.ppl.xml;

/**
 * Descritor dos balancetes (contas contábeis e contas correntes); o mês é sempre informado.
 */
public class DescritorContabil_ extends Descritor_ {
}
