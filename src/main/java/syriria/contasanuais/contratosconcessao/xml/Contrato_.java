package syriria.contasanuais.contratosconcessao.xml;

import componente.Util;
import java.util.Date;

/**
 * Contrato de concessão ou permissão de serviço público: número, data de assinatura e os dados
 * do contrato inicial.
 */
public class Contrato_ {

    private String NumContrato;
    private String DataAssinatura;
    private ContratoInicial_ ContratoInicial;

    public String getNumContrato() {
        return NumContrato;
    }

    public void setNumContrato(String numero) {
        NumContrato = numero;
    }

    public void setDataAssinatura(Date data) {
        DataAssinatura = Util.parseDateToXML(data);
    }

    public ContratoInicial_ getContratoInicial() {
        return ContratoInicial;
    }

    public void setContratoInicial(ContratoInicial_ contratoInicial) {
        ContratoInicial = contratoInicial;
    }
}
