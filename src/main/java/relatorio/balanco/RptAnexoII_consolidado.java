package relatorio.balanco;

import componente.Acesso;

import java.awt.Dialog;

/**
 * Anexo 2 despesa consolidated over the checked órgãos: the lines of RptAnexoII_despesa without the
 * split per unidade.
 */
public class RptAnexoII_consolidado extends RptAnexoII_despesa {

    public RptAnexoII_consolidado(Acesso acesso, String orgaoAtual, Boolean visualizar, String condicao, Dialog dlg) {
        super(dlg, acesso, condicao, visualizar);
    }

    protected String getTitulo() {
        return "ANEXO 2 - NATUREZA DA DESPESA SEGUNDO AS CATEGORIAS ECONÔMICAS - CONSOLIDADO";
    }

    protected String getUnidade(Object[] ficha) {
        return "CONSOLIDADO";
    }
}
