package syriria.contasanuais.contratosconcessao.xml;

import syriria.contasanuais.balanco.xml.DescritorContasAnuais_;

/**
 * Descritor da relação de contratos de concessão.
 */
public class DescritorContratosConcessao_ extends DescritorContasAnuais_ {
}
