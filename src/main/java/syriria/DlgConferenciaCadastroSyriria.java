package syriria;

import java.awt.Frame;
import java.util.List;

/**
 * Conferência das entradas do cadastro unificado do planejamento (leis, programas, ações e
 * indicadores) antes de gravar o arquivo.
 */
public class DlgConferenciaCadastroSyriria extends DlgConferencia<CadastroSyriria> {

    public DlgConferenciaCadastroSyriria(Frame owner, List<CadastroSyriria> entradas) {
        super(owner, "Conferência do cadastro planejamento", entradas, "Item");
    }

    @Override
    protected Object valor(CadastroSyriria item, int c) {
        return item.toString();
    }
}
