package syriria.contascorrentes.xml;

/**
 * Número do empenho e o exercício em que foi emitido.
 */
public class NumeroEmpenho_ {

    private int Numero;
    private int Ano;

    public int getNumero() {
        return Numero;
    }

    public void setNumero(int numero) {
        Numero = numero;
    }

    public int getAno() {
        return Ano;
    }

    public void setAno(int ano) {
        Ano = ano;
    }

    @Override
    public String toString() {
        return Numero + "/" + Ano;
    }
}
