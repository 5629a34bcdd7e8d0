package syriria.ppl.xml.ldo;

import java.util.ArrayList;
import syriria.CadastroSyriria;
import syriria.CadastroSyririaOrdenado;

/**
 * Programas priorizados na LDO; vem depois das metas fiscais.
 */
public class ListaProgramasPriorizados_ extends ArrayList<CodigoPrograma_> implements CadastroSyririaOrdenado, CadastroSyriria {

    @Override
    public int getOrdem() {
        return 2;
    }
}
