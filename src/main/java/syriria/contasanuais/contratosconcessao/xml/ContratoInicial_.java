/*
 * Initial data of one contract, held as the text that goes to the XML. Setters convert numbers and
 * dates with Util as they arrive, and only the value is converted back to double by its getter.
 */
package syriria.contasanuais.contratosconcessao.xml;

import componente.Util;
import java.util.Date;

/**
 * Dados iniciais do contrato: tipo (11 concessão, 12 permissão), contratado, CNPJ, objeto,
 * valor e vigência.
 */
public class ContratoInicial_ {

    /**
     * Written as a plain number; no check limits it to the two codes.
     */
    private int TipoContrato;
    private String NomeContratado;
    private String CNPJContratado;
    private String Objeto;
    /**
     * Stored as text. getValor parses it back with extrairDouble, so a round trip depends on
     * parseDoubleToXML and extrairDouble matching.
     */
    private String Valor;
    private String DataIniVigencia;
    private String DataFimVigencia;
    private String DataRescisao;

    public void setTipoContrato(int tipo) {
        TipoContrato = tipo;
    }

    public String getNomeContratado() {
        return NomeContratado;
    }

    public void setNomeContratado(String nome) {
        NomeContratado = nome;
    }

    public String getCNPJContratado() {
        return CNPJContratado;
    }

    public void setCNPJContratado(String cnpj) {
        CNPJContratado = cnpj;
    }

    public String getObjeto() {
        return Objeto;
    }

    public void setObjeto(String objeto) {
        Objeto = objeto;
    }

    public double getValor() {
        return Util.extrairDouble(Valor);
    }

    public void setValor(double valor) {
        Valor = Util.parseDoubleToXML(valor);
    }

    /**
     * The Date object itself is not kept, only its XML text. The same holds for the end-of-term
     * and termination dates below.
     */
    public void setDataIniVigencia(Date data) {
        DataIniVigencia = Util.parseDateToXML(data);
    }

    public void setDataFimVigencia(Date data) {
        DataFimVigencia = Util.parseDateToXML(data);
    }

    public void setDataRescisao(Date data) {
        DataRescisao = Util.parseDateToXML(data);
    }
}
