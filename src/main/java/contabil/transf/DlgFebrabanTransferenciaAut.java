package contabil.transf;

import componente.Acesso;

import java.awt.Window;

/**
 * Remessa FEBRABAN CNAB240 das autorizações de transferência ainda não exportadas, no leiaute da
 * remessa das transferências de recursos: valor da autorização, favorecido = conta de destino.
 * O tipo 2 no seu número faz o retorno (DlgBaixaFebraban) passar por elas sem baixar nada.
 */
public class DlgFebrabanTransferenciaAut extends DlgFebrabanTransferenciaRec {

    public DlgFebrabanTransferenciaAut(Window parent, Acesso acesso) {
        super(parent, acesso, "AUTORIZAÇÃO DE TRANSFERÊNCIAS - FEBRABAN", "Aut. Tranf. nº:", "CONTABIL_TRANSF_AUTORIZA", "ID_TRANSFAUT",
                "T.VALOR", "2", "AUT_TRANF");
    }
}
