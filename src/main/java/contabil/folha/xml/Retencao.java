package contabil.folha.xml;

/**
 * Uma retenção ("Retencao") do empenho da folha: a ficha extra ou de receita, o valor e o tipo
 * da ficha.
 */
public class Retencao {

    private int ficha;
    private double valorEmpenho;
    private String tipo;

    public int getFicha() {
        return ficha;
    }

    public double getValorEmpenho() {
        return valorEmpenho;
    }

    public String getTipo() {
        return tipo;
    }

    @Override
    public String toString() {
        return "Ficha: " + ficha + "\nTipo: " + tipo + "\nValor: " + valorEmpenho;
    }
}
