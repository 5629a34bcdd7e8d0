package syriria.contasanuais.precatorios.xml;

import syriria.contasanuais.balanco.xml.DescritorContasAnuais_;

/**
 * Descritor do mapa de precatórios.
 */
public class DescritorMapaPrecatorios_ extends DescritorContasAnuais_ {
}
