package relatorio.balanco;

import componente.Acesso;
import componente.Util;

import contabil.Global;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

/**
 * Anexo 4 - repasses: every bank transfer of the exercise from one órgão to another
 * (CONTABIL_TRANSF_BANCARIA with origem other than destino), per órgão concedente, with its date,
 * the órgão recebedor, the document and the value. It covers all órgãos.
 */
public class RptAnexoIV_repasse extends RptDemonstrativo {

    public RptAnexoIV_repasse(Dialog dlg, Acesso acesso, Boolean visualizar) {
        super(acesso, visualizar, -1, Global.Orgao.id, dlg);
    }

    protected String getArquivo() {
        return "/rpt/bal_anexoIV_repasse.jasper";
    }

    protected String getTitulo() {
        return "ANEXO 4 - REPASSES CONCEDIDOS E RECEBIDOS";
    }

    /** 0 origem, 1 its name, 2 destino, 3 its name, 4 data, 5 documento, 6 histórico, 7 valor. */
    protected List<Object[]> getRepasses() {
        return consultar("SELECT T.ID_ORIGEM, O.NOME, T.ID_DESTINO, D.NOME, T.DATA, T.DOCUMENTO, T.HISTORICO, T.VALOR"
                + "\nFROM CONTABIL_TRANSF_BANCARIA T"
                + "\nLEFT JOIN CONTABIL_ORGAO O ON O.ID_ORGAO = T.ID_ORIGEM"
                + "\nLEFT JOIN CONTABIL_ORGAO D ON D.ID_ORGAO = T.ID_DESTINO"
                + "\nWHERE T.ID_EXERCICIO = ? AND T.ID_ORIGEM <> T.ID_DESTINO"
                + "\nORDER BY T.ID_ORIGEM, T.DATA, T.ID_TRANSFERE", id_exercicio);
    }

    protected List getRelatorio() {
        List<Linha> lista = new ArrayList<Linha>();
        for (Object[] t : getRepasses()) {
            String descricao = Util.parseSqlToBrDate(t[4]) + "  " + rotulo(t[2], t[3]) + "  " + Util.extrairStr(t[5]) + " " + Util.extrairStr(t[6]);
            lista.add(new Linha(rotulo(t[0], t[1]), null, descricao.trim(), valor(t[7])));
        }
        return lista;
    }
}
