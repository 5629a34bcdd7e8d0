/*
 * Number and year pair rendered as "number/year"; with the year unset, number 12 renders as
 * "12/null".
 */
package syriria.contascorrentes.xml;

/**
 * Número e ano de um convênio ou contrato.
 */
public class NumeroAno_ {

    private String Numero;
    /**
     * Integer, so the year can stay null.
     */
    private Integer Ano;

    public String getNumero() {
        return Numero;
    }

    public void setNumero(String numero) {
        Numero = numero;
    }

    public Integer getAno() {
        return Ano;
    }

    public void setAno(Integer ano) {
        Ano = ano;
    }

    @Override
    public String toString() {
        return Numero + "/" + Ano;
    }
}
